/*
 * A click listener bound to one chooser and one fixed button index; each click calls straight into
 * the chooser, which owns the result and the closing of the screen.
 */
package chooser;

import android.view.View;

import cz.gallator.app.v3.filechooser.FileChooserBase;

/**
 * The chooser's bottom buttons: 0 cancels (the result stays RESULT_CANCELED), 1 returns the
 * selection.
 */
public class ChooserButtonListener implements View.OnClickListener {
    public final FileChooserBase chooser;
    public final int button;

    public ChooserButtonListener(FileChooserBase chooser, int button) {
        this.chooser = chooser;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Any index other than 1, not only 0, closes without a selection.
        if (button == 1) {
            chooser.finishSelection();
        } else {
            chooser.finish();
        }
    }
}
