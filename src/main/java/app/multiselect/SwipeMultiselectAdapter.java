/*
 * Multiselect adapter that also gives each swipe row's scroll view the adapter position it shows.
 * This happens after the base binding has attached the selection listeners.
 */
package app.multiselect;

import android.content.Context;
import android.view.View;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

import java.util.List;

import recycler.BaseViewHolder;

import swipe.SwipeScrollView;

public abstract class SwipeMultiselectAdapter<T, VH extends BaseViewHolder> extends MultiselectAdapter<T, VH> {

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        View physicalView = holder.itemView;
        if (physicalView instanceof SwipeItemLayout) {
            // the swipe view is the first child of the item layout
            SwipeScrollView viewFlipper = (SwipeScrollView) ((SwipeItemLayout) physicalView).getChildAt(0);
            // getChildAt returns null for a layout without children, and the index is then
            // skipped.
            if (viewFlipper != null) {
                // Set on every bind because recycled rows move to new positions.
                viewFlipper.setIndex(position);
            }
        }
    }

    public SwipeMultiselectAdapter(Context context, List<T> data, GallatorRecyclerView recyclerView) {
        super(context, data, recyclerView);
    }

}
