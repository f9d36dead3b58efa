/*
 * A RecyclerView that calls close() on every registered SwipeScrollView each time it handles a
 * touch event, before normal scrolling runs. All three constructors create the listener list and
 * turn off motion event splitting.
 */
package cz.gallator.app.utils.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import swipe.SwipeScrollView;

import java.util.ArrayList;

public class SwipeRecyclerView extends RecyclerView {

    public ArrayList<SwipeScrollView> scrollListeners;

    public SwipeRecyclerView(Context context) {
        super(context);
        scrollListeners = new ArrayList<>();
        // With splitting off, later pointers go to the same child as the first one rather than
        // being split across children.
        setMotionEventSplittingEnabled(false);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollListeners = new ArrayList<>();
        setMotionEventSplittingEnabled(false);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollListeners = new ArrayList<>();
        setMotionEventSplittingEnabled(false);
    }

    public void addScrollListener(SwipeScrollView scrollListener) {
        // indexOf compares with equals, so an equal listener is kept only once.
        if (scrollListeners.indexOf(scrollListener) == -1) {
            scrollListeners.add(scrollListener);
        }
    }

    // Tells every registered listener that the list received a touch event.
    public void notifyScrollListeners() {
        // If one close() throws, the remaining listeners are not closed, but the exception never
        // reaches touch handling.
        try {
            for (int listener = 0; listener < scrollListeners.size(); listener++) {
                // Null entries are skipped.
                if (scrollListeners.get(listener) != null)
                    scrollListeners.get(listener).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The result is always super's, so closing listeners never changes whether the event is
        // consumed.
        notifyScrollListeners();
        return super.onTouchEvent(motionEvent);
    }
}
