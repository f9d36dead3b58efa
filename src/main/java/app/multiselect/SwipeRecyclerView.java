/*
 * Choice recycler view that closes every tracked swipe row before handling each touch. It turns
 * off splitting touches across children, so only one row receives a gesture at a time.
 */
package app.multiselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import recycler.ChoiceRecyclerView;

import swipe.SwipeScrollView;

public class SwipeRecyclerView extends ChoiceRecyclerView {
    /**
     * Swipe rows to close on touch. Null entries are skipped.
     */
    public final ArrayList<SwipeScrollView> swipeViews = new ArrayList<>();

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMotionEventSplittingEnabled( false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        closeAllSwipeItems();
        return super.onTouchEvent(ev);
    }

    public void closeAllSwipeItems() {
        for (int i = 0; i < this.swipeViews.size(); i++) {
            try {
                if (!(this.swipeViews.get(i) == null)) {
                    this.swipeViews.get(i).close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
