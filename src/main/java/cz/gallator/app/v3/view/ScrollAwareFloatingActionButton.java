/*
 * A floating action button subclass with no behaviour of its own. Its nested interface has no
 * methods and only serves as the type FabScrollListener holds and casts.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFloatingActionButton extends FloatingActionButton {

    public ScrollAwareFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ScrollVisibilityListener {
    }
}
