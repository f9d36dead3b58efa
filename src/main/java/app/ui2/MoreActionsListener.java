/*
 * Forwards taps on bottom-sheet action items to the multiselect layout, and reports no item as
 * selected, so none is drawn in a selected state.
 */
package app.ui2;

import android.view.View;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;
import cz.gallator.app.v3.view.MultiselectLayout;

public class MoreActionsListener implements ActionAdapter.ActionItemListener {
    public final MultiselectLayout multiselectLayout;

    public MoreActionsListener(MultiselectLayout multiselectLayout) {
        this.multiselectLayout = multiselectLayout;
    }

    @Override
    public void onItemClick(final ActionAdapter adapter, final int p, final ActionItem item, final View view) {
        // The item's text value, narrowed to int, is what identifies the action to run.
        multiselectLayout.invokeAction((int) item.text);
    }

    @Override
    public boolean isSelected(final int p, final ActionItem item, final View view) {
        return false;
    }
}
