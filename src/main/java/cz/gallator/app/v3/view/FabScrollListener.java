/*
 * Hides or shows the floating upload button as a list scrolls. It reads the button's current
 * visibility and asks the files fragment to apply the new one, leaving the button itself
 * untouched.
 */
package cz.gallator.app.v3.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.gallator.app.v3.myfiles.MyFilesFragment;

import app.myfiles.MyFilesCallbacks;

public class FabScrollListener extends RecyclerView.OnScrollListener {

    public final ScrollAwareFloatingActionButton button;
    public final ScrollAwareFloatingActionButton.ScrollVisibilityListener listener;

    public FabScrollListener(ScrollAwareFloatingActionButton button, ScrollAwareFloatingActionButton.ScrollVisibilityListener listener) {
        super();
        this.button = button;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int buttonVisibility = button.getVisibility();
        int targetVisibility;
        // Any downward scroll hides a visible button. Only an upward scroll of more than 10 pixels
        // in one callback shows a gone button, so deltas between -10 and 0 change nothing.
        if (dy > 0) {
            if (buttonVisibility != View.VISIBLE) {
                return;
            }
            targetVisibility = View.GONE;
        } else if (dy < -10) {
            if (buttonVisibility != View.GONE) {
                return;
            }
            targetVisibility = View.VISIBLE;
        } else {
            return;
        }

        // The listener must be a MyFilesCallbacks, and its fragment applies the visibility.
        MyFilesFragment fragment = ((MyFilesCallbacks) this.listener).fragment;
        fragment.updateUploadButtonVisibility(targetVisibility);
    }
}
