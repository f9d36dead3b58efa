/*
 * Dialog button handler whose click only dismisses the dialog it belongs to.
 */
package androidx.biometric;

import android.content.DialogInterface;

/**
 * The plain "OK" / "Cancel" / "No" button of the app's dialogs: it only closes the dialog. The
 * shared instances are named as the dialogs use them.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The class holds no state, so every one of these twenty-two instances acts identically; which
     * one a dialog is given makes no difference to the click, and a new one could equally be
     * created.
     */
    public static final DismissClickListener A = new DismissClickListener();
    public static final DismissClickListener B = new DismissClickListener();
    public static final DismissClickListener D = new DismissClickListener();
    public static final DismissClickListener F = new DismissClickListener();
    public static final DismissClickListener G = new DismissClickListener();
    public static final DismissClickListener H = new DismissClickListener();
    public static final DismissClickListener I = new DismissClickListener();
    public static final DismissClickListener J = new DismissClickListener();
    public static final DismissClickListener M = new DismissClickListener();
    public static final DismissClickListener N = new DismissClickListener();
    public static final DismissClickListener O = new DismissClickListener();
    public static final DismissClickListener P = new DismissClickListener();
    public static final DismissClickListener Q = new DismissClickListener();
    public static final DismissClickListener n = new DismissClickListener();
    public static final DismissClickListener o = new DismissClickListener();
    public static final DismissClickListener q = new DismissClickListener();
    public static final DismissClickListener s = new DismissClickListener();
    public static final DismissClickListener t = new DismissClickListener();
    public static final DismissClickListener u = new DismissClickListener();
    public static final DismissClickListener v = new DismissClickListener();
    public static final DismissClickListener x = new DismissClickListener();
    public static final DismissClickListener z = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is ignored; otherwise the button position in which plays no part, so
        // positive, negative and neutral buttons all just close.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
