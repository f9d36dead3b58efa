/*
 * Draws its image through one matrix made of two parts: a base matrix that fits the drawable to
 * the view by the display type, and a user matrix for pinch zoom, double-tap zoom and panning. A
 * new drawable or a new layout rebuilds the fit, and a new drawable also resets the user's zoom.
 * Every change ends in applyMatrix. That method joins the two matrices and shifts the image to
 * close gaps at the edges. It writes the same shift back into the user matrix, so later gestures
 * start from what is shown.
 */
package app.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image by a display type and lets the user zoom it with a pinch or a
 * double tap and pan it while zoomed.
 */
public class ScalableImageView extends AppCompatImageView {

    public enum DisplayType {
        /** The whole image fits inside the view. */
        FIT_TO_SCREEN,
        /** The image fills the view's width. */
        FIT_WIDTH
    }

    /**
     * The upper limit for the user's zoom above the fit; zoomBy also keeps the zoom from going
     * below 1.
     */
    public static final float MAX_SCALE = 4f;

    public DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    /** The fit of the image to the view. */
    public final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    public final Matrix userMatrix = new Matrix();
    /**
     * Base then user matrix plus the edge correction; reused on each update and passed to
     * setImageMatrix.
     */
    public final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for getScale, so the 3 by 3 matrix can be read without allocating.
     */
    public final float[] values = new float[9];
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning works only while zoomed; at the fit applyMatrix would pull the image
                // straight back.
                if (getScale() > 1f) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: when zoomed it returns to the fit, and at the fit it
                // doubles the zoom around the tapped point.
                if (getScale() > 1f) {
                    userMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        fitImage();
    }

    /** The user's zoom: 1 while the image is shown at its fit. */
    public float getScale() {
        // The X scale is read as the zoom because the user matrix only gets uniform scales and
        // translations.
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this before this class's fields are initialized, so
        // userMatrix may still be null.
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        fitImage();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image is refitted only when the view's bounds changed.
        if (changed) {
            fitImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a laid-out view or a known intrinsic size, nothing can be fitted, so
        // the previous matrix stays.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Example: a 1000x2000 image in a 500x800 view gives 0.5 by width. FIT_TO_SCREEN takes
        // min(0.5, 0.4) = 0.4, which draws 400x800, while FIT_WIDTH keeps 0.5 and draws 500x1000.
        float scale = viewWidth / width;
        if (displayType == DisplayType.FIT_TO_SCREEN) {
            scale = Math.min(scale, viewHeight / height);
        }
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        // Horizontal centring, plus vertical centring only when the image is shorter than the
        // view: 400x800 in 500x800 moves by (50, 0), and the 1000-high FIT_WIDTH image starts at
        // the top.
        baseMatrix.postTranslate((viewWidth - width * scale) / 2f, Math.max(0f, (viewHeight - height * scale) / 2f));
        applyMatrix();
    }

    public void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at zoom 3, a factor of 2 gives a target of 4, so the image is scaled by 4/3. At
        // zoom 1, a factor of 0.5 gives a target of 1, a ratio of 1, so nothing changes.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image on screen: centred where it is smaller than the view, with no gap at an edge otherwise. */
    public void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The rectangle becomes the image's on-screen bounds under the joined matrix.
        drawMatrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        // The shift goes into both matrices so the stored pan matches what is drawn.
        userMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    public static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits: it is centred, so 400 wide at 0 in a 500 view moves by 50.
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            // A gap on the left or top side: an image from 20 to 1020 in a 500 view moves by -20.
            return -start;
        }
        if (end < size) {
            // A gap on the right or bottom side: an image from -600 to 400 in a 500 view moves by
            // 100.
            return size - end;
        }
        return 0f;
    }
}
