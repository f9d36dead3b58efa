package swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally swipeable row content that reveals the row's controls; close() scrolls it back.
 */
public class SwipeScrollView extends HorizontalScrollView {
    public SwipeListener swipeListener;
    public int[] controlIds;
    public int index;

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void close() {
        smoothScrollTo(0, 0);
    }
}
