package app.multiselect;

import android.view.View;
import android.widget.Checkable;

/**
 * A long press on a checkable row starts multi-choice mode with that row checked.
 */
public final class MultiselectLongClickListener implements View.OnLongClickListener {
    public final MultiselectAdapter adapter;
    public final SelectableItem itemView;
    public final int position;

    public MultiselectLongClickListener(MultiselectAdapter multiselectAdapter, int i, SelectableItem selectableItem) {
        this.adapter = multiselectAdapter;
        this.position = i;
        this.itemView = selectableItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean z = false;
        MultiselectAdapter ultiselectAdapter = this.adapter;
        int i=this.position;
        SelectableItem itemView = this.itemView;

        // Only fires while choice is disabled, so a second long press during selection does
        // nothing.
        if (ultiselectAdapter.canSelectItem(i, ultiselectAdapter) && ultiselectAdapter.choiceDisabled) {
            View physicalView = (View) itemView;
            if (physicalView instanceof Checkable) {
                ultiselectAdapter.choiceDisabled = false;
                ultiselectAdapter.setMultiselectMode(true);
                // Back press is enabled so it can cancel the selection.
                ultiselectAdapter.recyclerView.setChoiceMode(2);
                ultiselectAdapter.recyclerView.setItemChecked(i, true, true);
                ultiselectAdapter.backPressedCallback.setEnabled(true);
            }
            if (ultiselectAdapter.multiselectLayout != null) {
                ultiselectAdapter.multiselectLayout.updateSelectionCount(ultiselectAdapter.recyclerView.getCheckedItemCount());
            }
            // Returns true only if the callback consumed the long press.
            if (ultiselectAdapter.itemSelectionCallback != null && ultiselectAdapter.itemSelectionCallback.onItemLongClicked(ultiselectAdapter.recyclerView, physicalView, i, ultiselectAdapter.getItem(i))) {
                z = true;
            }
            return z;
        }

        return false;
    }
}
