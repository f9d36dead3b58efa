package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a dialog window. Touches inside the bounds of the
 * content view are left unhandled. Touches outside of them are forwarded
 * to the dialog as outside touches (before API 28 as a down event placed
 * beyond the window touch slop).
 */
public class DialogTouchListener implements View.OnTouchListener {
    /**
     * Only the left and top edges are kept; the right and bottom edges come from the content
     * view's current size on every touch.
     */
    public final Dialog dialog;
    public final int bounds_left;
    public final int bounds_top;
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        this.bounds_left = bounds.left;
        this.bounds_top = bounds.top;
        ViewConfiguration config = ViewConfiguration.get(dialog.getContext());
        // Used before API 28 to place a synthetic down event just outside the slop, so the dialog
        // treats it as an outside touch.
        touchSlop = config.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Bounds are recomputed per event, so the content view's layout changes are followed
        // without rebuilding the listener.
        View contentView = view.findViewById(android.R.id.content);
        int l = bounds_left + contentView.getLeft();
        int r = l + contentView.getWidth();
        int t = bounds_top + contentView.getTop();
        int b = t + contentView.getHeight();
        RectF bounds = new RectF(l, t, r, b);
        // Returning false lets touches inside the content fall through to normal handling.
        if (bounds.contains(event.getX(), event.getY())) {
            return false;
        } else {
            // A copy is sent so the original event, still owned by the caller, is not changed.
            MotionEvent _event = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _event.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            // This overrides the action set above, so before API 28 every outside touch, including
            // moves, arrives as a down event.
            if (Build.VERSION.SDK_INT < 28) {
                _event.setAction(MotionEvent.ACTION_DOWN);
                // One pixel past the slop in both axes, e.g. slop 16 gives (-17, -17), always
                // outside the window.
                _event.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            view.performClick();
            return dialog.onTouchEvent(_event);
        }
    }
}
