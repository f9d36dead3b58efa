/*
 * Opens the screen for choosing download storages when the dialog button is pressed, after
 * dismissing the dialog.
 */
package app.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cz.gallator.app.v3.storage.PreferredStoragesActivity;

/**
 * "Switch storage" button of the download error dialog: opens the choice of download storages.
 */
public final class SwitchStorageClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public SwitchStorageClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed even when there is no activity to start the next screen from.
        dialog.dismiss();
        // With a null activity the click only closes the dialog.
        if (activity != null) {
            activity.startActivity(new Intent(activity, PreferredStoragesActivity.class));
        }
    }
}
