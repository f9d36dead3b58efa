package androidx.biometric;

import android.content.DialogInterface;

/**
 * The plain "OK" / "Cancel" / "No" button of the app's dialogs: it only closes the dialog. The
 * shared instances are named as the dialogs use them.
 */
public final class g0_2 implements DialogInterface.OnClickListener {
    public static final g0_2 A = new g0_2();
    public static final g0_2 B = new g0_2();
    public static final g0_2 D = new g0_2();
    public static final g0_2 F = new g0_2();
    public static final g0_2 G = new g0_2();
    public static final g0_2 H = new g0_2();
    public static final g0_2 I = new g0_2();
    public static final g0_2 J = new g0_2();
    public static final g0_2 M = new g0_2();
    public static final g0_2 N = new g0_2();
    public static final g0_2 O = new g0_2();
    public static final g0_2 P = new g0_2();
    public static final g0_2 Q = new g0_2();
    public static final g0_2 n = new g0_2();
    public static final g0_2 o = new g0_2();
    public static final g0_2 q = new g0_2();
    public static final g0_2 s = new g0_2();
    public static final g0_2 t = new g0_2();
    public static final g0_2 u = new g0_2();
    public static final g0_2 v = new g0_2();
    public static final g0_2 x = new g0_2();
    public static final g0_2 z = new g0_2();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
