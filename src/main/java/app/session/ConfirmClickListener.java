package app.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cz.gallator.app.web.DeleteAccountActivity;

/**
 * The confirming button of a settings question; kind 2 (delete account) opens the pre-filled
 * deletion request form.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ConfirmClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) {
            activity.startActivity(new Intent(activity, DeleteAccountActivity.class));
        }
    }
}
