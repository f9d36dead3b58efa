/*
 * GradientDrawable subclass whose setColor override only forwards to the superclass.
 */
package app.indicator;

import android.graphics.drawable.GradientDrawable;

public class DotColorDrawable extends GradientDrawable {
    @Override
    public void setColor(int color) {
        super.setColor(color);
    }
}
