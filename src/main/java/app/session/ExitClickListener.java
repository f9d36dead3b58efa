package app.session;

import android.content.DialogInterface;

import cz.gallator.app.MainActivity;

/**
 * Buttons of the "permissions not granted" dialog: kind 0 leaves the app, kind 1 asks for the
 * permissions again.
 */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ExitClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 1) {
            activity.requestAppPermissions();
        } else {
            activity.finish();
        }
    }
}
