package cz.gallator.app.utils.views.infiniteloading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class EndlessScrollView extends NestedScrollView {
    
    public OnBottomReachedListener onBottomReachedListener;

    
    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = getChildAt(getChildCount() - 1);

        // calculate the diff (distance) between last child (bottom of scrollview) and current bottom (bottom + scroll)
        int scrollViewHeight = getHeight();
        int diff = (view.getBottom() - (scrollViewHeight + getScrollY()))
                - view.getPaddingBottom();

        // if the distance is at most 30 px, the bottom has been reached
        if (diff <= 30 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached();
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }

    /**
     * Event listener.
     */
    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }
}
