package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows an information dialog with one OK button when run; posted to the main looper
 * by DialogUtils.
 */
public final class MessageDialogTask implements Runnable {
    public final Context context;
    public final String title;
    public final String message;
    public final DialogInterface.OnClickListener positiveListener;

    public MessageDialogTask(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveListener = positiveListener;
    }

    @Override
    public void run() {
        // A context that can no longer show windows must not crash the posting thread.
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, positiveListener)
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
