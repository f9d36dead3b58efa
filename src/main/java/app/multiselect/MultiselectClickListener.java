/*
 * Handles a short click on a bound row for the MultiselectAdapter it holds. The click is handled
 * only if a selectionStateListener is set and canSelectItem allows the position. In that case the
 * row's checked state is toggled if the recycler has a choice mode and the row is Checkable. The
 * click is then reported to the listener, and the layout's count is refreshed when a toggle
 * happened. Selection ends when the last checked row is unchecked.
 */
package app.multiselect;

import android.view.View;
import android.widget.Checkable;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

public final class MultiselectClickListener implements View.OnClickListener {
    public final MultiselectAdapter adapter;
    public final SelectableItem itemView;
    public final int position;

    public MultiselectClickListener(MultiselectAdapter multiselectAdapter, int i, SelectableItem selectableItem) {
        this.adapter = multiselectAdapter;
        this.position = i;
        this.itemView = selectableItem;
    }

    @Override
    public final void onClick(View view) {
       MultiselectAdapter recyclerView = this.adapter;
       int i=this.position;
        SelectableItem itemView = this. itemView;

        // Without a selectionStateListener the click does nothing at all, not even a toggle.
        if (recyclerView.selectionStateListener != null && recyclerView.canSelectItem(i, recyclerView)) {
            boolean hasCallbackIndicated = false;
            View physicalView = (View) itemView;
            if (recyclerView.recyclerView.getChoiceMode() != 0 && (physicalView instanceof Checkable)) {
                GallatorRecyclerView recycler = recyclerView.recyclerView;
                int i2 = i;
                // Flips the recycler's stored state for this position, so a checked row becomes
                // unchecked and an unchecked one becomes checked.
                recycler.setItemChecked(i2, !recycler.checkedStates.get(i), true);
                hasCallbackIndicated = true;
            }
            recyclerView.selectionStateListener.onItemClicked(recyclerView.recyclerView, physicalView, i, recyclerView.getItem(i), recyclerView.multiselectActive);
            if (recyclerView.multiselectLayout != null && hasCallbackIndicated) {
                recyclerView.multiselectLayout.updateSelectionCount(recyclerView.recyclerView.getCheckedItemCount());
            }
            // Example: unchecking the only checked row in mode 2 leaves a count of 0, so
            // clearSelection leaves selection mode.
            if (recyclerView.recyclerView.getChoiceMode() == 2 && recyclerView.recyclerView.getCheckedItemCount() < 1) {
                recyclerView.clearSelection();
            }
        }
    }
}
