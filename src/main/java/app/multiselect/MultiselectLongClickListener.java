/*
 * Starts a selection on a long press. The position must pass canSelectItem and no selection may be
 * running. Then a Checkable row turns on multiselect mode, puts the recycler in choice mode 2 with
 * this row checked, and enables the back callback. The count is then refreshed and
 * itemSelectionCallback is asked whether the press is consumed.
 */
package app.multiselect;

import android.view.View;
import android.widget.Checkable;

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
        int i=this.position;
        SelectableItem itemView = this.itemView;

        // While a selection is running, choiceDisabled is false, so the press is not consumed.
        if (adapter.canSelectItem(i, adapter) && adapter.choiceDisabled) {
            View physicalView = (View) itemView;
            if (physicalView instanceof Checkable) {
                adapter.choiceDisabled = false;
                adapter.setMultiselectMode(true);
                adapter.recyclerView.setChoiceMode(2);
                adapter.recyclerView.setItemChecked(i, true, true);
                adapter.backPressedCallback.setEnabled(true);
            }
            if (adapter.multiselectLayout != null) {
                adapter.multiselectLayout.updateSelectionCount(adapter.recyclerView.getCheckedItemCount());
            }
            // Only itemSelectionCallback decides the result. Without one, the press returns false
            // even when a selection started.
            if (adapter.itemSelectionCallback != null && adapter.itemSelectionCallback.onItemLongClicked(adapter.recyclerView, physicalView, i, adapter.getItem(i))) {
                z = true;
            }
            return z;
        }

        return false;
    }
}
