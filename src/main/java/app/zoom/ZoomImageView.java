package app.zoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of a gallery page.
 */
public class ZoomImageView extends ScalableImageView {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
