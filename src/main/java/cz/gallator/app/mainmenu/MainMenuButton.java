/*
 * Menu button made of an icon and a label whose icon gets the active tint while a finger is down
 * on it and the idle tint otherwise. The touch listener sets the tint on press, clears it when the
 * finger leaves the bounds captured at press or the gesture ends, and returns false so normal
 * press and click handling still runs.
 */
package cz.gallator.app.mainmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

/**
 * Button with icon, text and color tint.
 */
public class MainMenuButton extends LinearLayout {

    public TextView label;
    public ImageView iconView;
    /**
     * The view's bounds in parent coordinates, captured at each ACTION_DOWN.
     */
    public Rect touchBounds;

    public MainMenuButton(Context context) {
        super(context);
    }

    public MainMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.text);
        iconView = (ImageView)findViewById(R.id.icon);
        tintIcon(false);

        setOnTouchListener((v, event) -> {
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            if (action == MotionEvent.ACTION_DOWN) {
                touchBounds = new Rect(
                        v.getLeft(),
                        v.getTop(),
                        v.getRight(),
                        v.getBottom()
                );

                tintIcon(true);
            }

            if (action == MotionEvent.ACTION_MOVE) {
                // Event coordinates are relative to the view, so adding its left and top puts them
                // in the parent coordinates used by touchBounds; a view at left 100 touched at x
                // 30 gives 130.
                int touchPosX = v.getLeft() + (int)event.getX();
                int touchPosY = v.getTop() + (int)event.getY();

                // Moving back inside does not restore the tint; only a new ACTION_DOWN does.
                if (!touchBounds.contains(touchPosX, touchPosY)) {
                    tintIcon(false);
                }
            }

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_OUTSIDE)
            {
                tintIcon(false);
            }

            return false;
        });

        // Setting a click listener makes the view clickable, so it keeps receiving the rest of the
        // gesture after the touch listener returns false on ACTION_DOWN.
        setOnClickListener((View v) -> {
        });
    }

    public final void tintIcon(boolean active) {
        if (iconView == null) { return; }

        // mutate() keeps the filter from affecting other drawables that share the same resource
        // state.
        Drawable drawable = iconView.getDrawable().mutate();

        if (active) {
            drawable.setColorFilter(0xFF990F6B, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets icon of this button.
     */
    public void setIcon(int src) {
        if (iconView != null) {
            iconView.setImageResource(src);
        }

        // A newly set drawable has no filter yet, so the idle tint is applied again.
        tintIcon(false);
    }

    /**
     * Sets text of this button.
     */
    public void setText(int src) {
        if (label != null) {
            label.setText(src);
        }
    }
}
