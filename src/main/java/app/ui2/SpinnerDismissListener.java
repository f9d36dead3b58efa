/*
 * When the spinner's popup dialog closes, it reports the spinner's selected value to the spinner's
 * value listener, but only if the user picked an item in that popup.
 */
package app.ui2;

import android.content.DialogInterface;

import app.myfiles.RunnableCallback;
import cz.gallator.app.v3.view.SpinnerView;

public final class SpinnerDismissListener implements DialogInterface.OnDismissListener {
    public final SpinnerView spinnerView;
    public final SpinnerView.SpinnerPopup spinnerState;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SpinnerView spinnerView = this.spinnerView;
        SpinnerView.SpinnerPopup spinnerPopup = this.spinnerState;

        SpinnerView.ValueChangedListener valueChangedListener = spinnerView.valueChangedListener;
        // A dismissal without a user selection, or a spinner with no listener, reports nothing.
        if (valueChangedListener != null && spinnerPopup.userSelected) {
            // The value is read from the spinner's current selection at dismiss time, and the
            // listener must be a RunnableCallback or the cast throws.
            Object folderId = spinnerView.selectedItem.getValue();
            ((RunnableCallback) valueChangedListener).onChanged(folderId);
        }
    }

    public SpinnerDismissListener(SpinnerView spinnerView, SpinnerView.SpinnerPopup spinnerPopup) {
        this.spinnerView = spinnerView;
        this.spinnerState = spinnerPopup;
    }
}
