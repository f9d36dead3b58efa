/*
 * Bridges the platform spinner callback to a GallatorSpinnerView.SpinnerSelectionListener, looking
 * up the chosen SpinnerItem in the view's items array.
 */
package cz.gallator.app.utils.views.spinners;

import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

import spinneritems.SpinnerItem;

public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GallatorSpinnerView.SpinnerSelectionListener listener;
    public final GallatorSpinnerView spinnerView;

    public SpinnerItemSelectedListener(GallatorSpinnerView spinnerView, GallatorSpinnerView.SpinnerSelectionListener listener) {
        this.listener = listener;
        this.spinnerView = spinnerView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the view's items array, which must match the adapter set by
        // setSpinnerItems.
        SpinnerItem spinnerItem = spinnerView.items[position];
        String prevSelectedItem = spinnerView.selectedItemId;
        Objects.requireNonNull(spinnerItem);
        spinnerView.selectedItemId = null;
        // Since selectedItemId was just set to null, the listener fires only when the previous id
        // was non-null: a previous "a" notifies, a previous null does not.
        if ((spinnerView.selectedItemId != null && !spinnerView.selectedItemId.equals(prevSelectedItem))
                || (spinnerView.selectedItemId == null && prevSelectedItem != null)) {
            if (listener != null) {
                listener.onItemSelected(spinnerView, spinnerItem, position, id);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (listener != null) {
            listener.onNothingSelected(spinnerView);
        }
    }
}
