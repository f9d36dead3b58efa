/*
 * Dismiss listener that tells the activity it was built with that a dialog has closed. It calls
 * onDialogDismissed only when that activity is an AppCompatActivityUT and does nothing otherwise.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import cz.gallator.app.activities.AppCompatActivityUT;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    public final Activity activity;

    public ActivityDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        if (activity instanceof AppCompatActivityUT) {
            ((AppCompatActivityUT) activity).onDialogDismissed();
        }
    }
}
