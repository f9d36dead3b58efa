/*
 * Decides, on each touch, whether the zoomable image may keep the gesture or the parent may take
 * it over.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import cz.gallator.app.v3.view.GallatorImageViewTouch;

public class TouchListener implements View.OnTouchListener {
    public final GallatorImageViewTouch imageView;

    public TouchListener(GallatorImageViewTouch imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Above scale 1 the parent is told not to intercept, so drags pan the image; at scale 1 or
        // below the parent may intercept again.
        this.imageView.getParent().requestDisallowInterceptTouchEvent(this.imageView.getScale() > 1f);
        return false;//so that image can still handle rest of touch
    }
}
