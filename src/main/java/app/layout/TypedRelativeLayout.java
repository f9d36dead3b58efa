/*
 * Abstract generic RelativeLayout subclass whose single protected, no-argument constructor passes
 * a null Context to RelativeLayout.
 */
package app.layout;

import android.widget.RelativeLayout;

public abstract class TypedRelativeLayout<T> extends RelativeLayout {
    protected TypedRelativeLayout() {
        super(null);
    }
}
