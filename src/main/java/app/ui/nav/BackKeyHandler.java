/*
 * Turns a back-key release into a click on the stored listener, with the container passed as the
 * clicked view.
 */
package app.ui.nav;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class BackKeyHandler {

    public View.OnClickListener clickListener;
    public ViewGroup container;


    public BackKeyHandler(ViewGroup container, View.OnClickListener clickListener) {
        this.container = container;
        this.clickListener = clickListener;
    }


    /**
     * There are three results: null for a null event or any other event, including the back key's
     * ACTION_DOWN; true when the listener ran; false when no listener is set.
     */
    public Boolean onKey(KeyEvent event) {
        // If event was not a back key release, then return null.
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return null;
        }

        if (clickListener != null) {
            clickListener.onClick(container);
            // Intercept event to prevent other handlers from seeing it.
            return true;
        } else {
            // We didn't process. Let the event pass on.
            return false;
        }
    }


}
