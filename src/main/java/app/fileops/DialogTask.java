/*
 * Adds a confirm dialog to a task: subclasses fill the builder, and showDialog adds OK and Cancel
 * buttons and shows the dialog.
 */
package app.fileops;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.DismissClickListener;

import app.banner.ActionClickListener;

public abstract class DialogTask<Result> extends ActivityTask<Result> {

    public AlertDialog dialog;

    public abstract void confirm();

    public abstract void buildDialog(AlertDialog.Builder builder);

    public DialogTask(Activity activity, ResultCallback<Result> callback) {
        super(activity, callback);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        buildDialog(builder);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, DismissClickListener.s);
        dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, so this must follow show.
        // Replacing the click listener here keeps a click from dismissing the dialog
        // automatically, so both shown confirm methods dismiss it themselves.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new ActionClickListener(this));
    }
}
