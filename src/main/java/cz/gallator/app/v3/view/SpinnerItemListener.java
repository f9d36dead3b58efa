/*
 * Connects a spinner popup's list to its SpinnerView. A tapped item selects its value in the
 * spinner and marks the popup as user-selected. An item counts as selected when it equals the
 * spinner's current item.
 */
package cz.gallator.app.v3.view;

import android.view.View;

import java.util.Objects;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;

public class SpinnerItemListener implements ActionAdapter.ActionItemListener {
    public final SpinnerView.SpinnerPopup popup;

    public SpinnerItemListener(SpinnerView.SpinnerPopup spinnerPopup) {
        this.popup = spinnerPopup;
    }

    @Override
    public void onItemClick(ActionAdapter adapter, int position, ActionItem item, View view) {
        // Every item in the popup must be a SelectableItem.
        SpinnerView.SelectableItem selectable = (SpinnerView.SelectableItem) item;

        this.popup.getSpinnerView().selectValue(selectable.getValue());
        // The flag is set after the selection, so it marks that the user picked an item.
        this.popup.userSelected = true;
    }

    @Override
    public boolean isSelected(int position, ActionItem item, View view) {
        // Objects.equals returns true when both are null and false when only one of them is.
        return Objects.equals(
                (SpinnerView.SelectableItem) item, this.popup.getSpinnerView().selectedItem);
    }
}
