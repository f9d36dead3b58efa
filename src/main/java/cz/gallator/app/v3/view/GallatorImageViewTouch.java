/*
 * A zoomable image view that, when created, attaches a TouchListener bound to itself and starts in
 * fit-to-screen display.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import app.zoom.ScalableImageView;

import app.ui2.TouchListener;

public class GallatorImageViewTouch extends ScalableImageView {
    public GallatorImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new TouchListener(this));
        setDisplayType(ScalableImageView.DisplayType.FIT_TO_SCREEN);
    }
}
