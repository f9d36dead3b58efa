/*
 * Runnable that builds and shows an alert dialog from its stored context, message and button
 * settings. It is meant to be posted to a handler, so the dialog is created on that handler's
 * thread. The title is always the platform's alert title.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialogTask implements Runnable {

    public final Context context;
    public final String message;
    public final DialogInterface.OnClickListener negativeListener;
    public final int negativeTextRes;
    public final DialogInterface.OnClickListener positiveListener;
    public final int positiveTextRes;

    public AlertDialogTask(Context context, String message, DialogInterface.OnClickListener negativeListener,
                           int negativeTextRes, DialogInterface.OnClickListener positiveListener, int positiveTextRes) {
        this.context = context;
        this.message = message;
        this.negativeListener = negativeListener;
        this.negativeTextRes = negativeTextRes;
        this.positiveListener = positiveListener;
        this.positiveTextRes = positiveTextRes;
    }

    @Override
    public final void run() {
        // Any failure while building or showing is printed and swallowed, so the thread that runs
        // this task never sees an exception.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(android.R.string.dialog_alert_title))
                    .setMessage(message);
            // A null listener leaves its button out entirely, so the matching text resource is
            // then ignored. With both listeners null, the dialog has no buttons.
            if (negativeListener != null) {
                builder.setNegativeButton(negativeTextRes, negativeListener);
            }
            if (positiveListener != null) {
                builder.setPositiveButton(positiveTextRes, positiveListener);
            }
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
