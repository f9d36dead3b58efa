/*
 * Pair of callbacks for showing and hiding.
 */
package app.upload;

public interface ActionListener {

    void onShow();

    void onHide();
}
