package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import zoom.DisplayTypes;
import zoom.ScalableImageView;

import ui.TouchListener;

public class GallatorImageViewTouch extends ScalableImageView {
    public GallatorImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new TouchListener(this));
        setDisplayType(DisplayTypes.DisplayType.FIT_TO_SCREEN);
    }
}
