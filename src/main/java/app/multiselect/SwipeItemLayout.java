/*
 * Base layout for swipeable rows. After inflation it finds the subclass's swipe scroll view and
 * registers itself as that view's swipe listener, with the subclass's control ids. Item click and
 * long-click listeners go to the subclass's swipe view.
 */
package app.multiselect;

import android.view.View;

import app.layout.TypedRelativeLayout;

import swipe.SwipeListener;
import swipe.SwipeScrollView;

public abstract class SwipeItemLayout<T> extends TypedRelativeLayout<T> implements SwipeListener, SelectableItem {

    public View swipeView;

     public abstract int[] getSwipeControlIds();
     public abstract int getSwipeRecyclerViewScrollRid();
     public abstract int getSwipeViewRid();

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The subclass's ids must exist in the inflated layout. Setting listeners before this
        // method has set swipeView throws a NullPointerException.
        SwipeScrollView recycler = (SwipeScrollView) findViewById(getSwipeRecyclerViewScrollRid());
        int[] swipeControlIds = getSwipeControlIds();
        recycler.swipeListener = this;
        recycler.controlIds = swipeControlIds;
        swipeView = findViewById(getSwipeViewRid());
    }

    @Override
    public void setOnItemClickListener(View.OnClickListener listener) {
        swipeView.setOnClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        swipeView.setOnLongClickListener(listener);
    }
}
