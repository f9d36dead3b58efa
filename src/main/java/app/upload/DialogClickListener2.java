/*
 * Dialog button listener whose three shared instances differ only by action code. For every code
 * onClick returns without acting, whatever dialog or button index it is given.
 */
package app.upload;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
  public static final DialogClickListener2 CLOSE_LISTENER = new DialogClickListener2(0);
  public static final DialogClickListener2 CANCEL_LISTENER = new DialogClickListener2(1);
  public static final DialogClickListener2 OPEN_WEB_LISTENER = new DialogClickListener2(2);
  public final int action;

  public DialogClickListener2(int id) {
    this.action = id;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (this.action) {
      case 0:
        return;
      case 1:
        return;
      default:
        return;
    }
  }
}
