package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.dialog.MessageDialogTask;

public class DialogUtils {


    /**
     * A missing string resource is caught and printed rather than thrown.
     */
    public static void showDialogRes(final Context context, final int messageRes, final int negativeTextRes,
                                     final DialogInterface.OnClickListener negativeListener, final int positiveTextRes,
                                     final DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        try {
            showDialog(context, context.getString(messageRes), negativeTextRes, negativeListener, positiveTextRes, positiveListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call from any thread: the dialog is always built on the main thread. The context is
     * not null-checked here.
     */
    public static void showDialog(final Context context, final String message, final int negativeTextRes,
                                  final DialogInterface.OnClickListener negativeListener,
                                  final int positiveTextRes,
                                  final DialogInterface.OnClickListener positiveListener) {
        // A new main-looper Handler per call; posting means the dialog appears after the caller
        // returns.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AlertDialogTask(context, message, negativeListener, negativeTextRes, positiveListener, positiveTextRes));
    }

    /**
     * Posts to the main thread like showDialog; a null context is not checked here.
     */
    public static void showMessageDialog(final Context context, final String title, final String message,
                                         final DialogInterface.OnClickListener positiveListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MessageDialogTask(context, title, message, positiveListener));
    }

    /**
     * Basic but only information messages
     *
     * @param context          android context (null = nothing is shown)
     * @param messageRes       Message text resource
     * @param positiveListener button click action
     */
    public static void showMessageRes(Context context, int messageRes, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        showMessageDialog(context, context.getString(android.R.string.dialog_alert_title), context.getString(messageRes), positiveListener);
    }

    /**
     * Basic but only information messages
     *
     * @param context          android context (null = nothing is shown)
     * @param message          Message text
     * @param positiveListener button click action
     */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        showMessageDialog(context, context.getString(android.R.string.dialog_alert_title), message, positiveListener);
    }

    /**
     * Basic but only information messages, exceptions are caught
     *
     * @param context          android context (null = nothing is shown)
     * @param messageRes       Message text resource
     * @param positiveListener button click action
     */
    public static void showMessageResSafe(Context context, int messageRes, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        try {
            // Unlike showMessageRes, a missing string resource is caught here instead of reaching
            // the caller.
            showMessageSafe(context, context.getString(messageRes), positiveListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Basic but only information messages
     *
     * @param context          android context (null = nothing is shown)
     * @param message          Message text
     * @param positiveListener button click action
     */
    public static void showMessageSafe(Context context, String message, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        showMessageDialog(context, context.getString(android.R.string.dialog_alert_title), message, positiveListener);
    }

    /**
     * Basic yes/no
     *
     * @param context          android context
     * @param messageRes       Message text resource
     * @param negativeListener action when NO was pressed (can be null - buttons won't be available)
     * @param positiveListener action when YES was pressed (can be null - buttons won't be available)
     */
    public static void showYesNoRes(Context context, int messageRes,
                                    DialogInterface.OnClickListener negativeListener,
                                    DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        showYesNo(context, context.getString(messageRes), negativeListener, positiveListener);
    }

    /**
     * Basic yes/no
     *
     * @param context          android context
     * @param message          Message text
     * @param negativeListener action when NO was pressed (can be null - buttons won't be available)
     * @param positiveListener action when YES was pressed (can be null - buttons won't be available)
     */
    public static void showYesNo(Context context, final String message,
                                 final DialogInterface.OnClickListener negativeListener,
                                 final DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return;
        }
        // The Yes and No labels are the platform's own strings.
        showDialog(context, message, android.R.string.no, negativeListener, android.R.string.yes, positiveListener);
    }

}
