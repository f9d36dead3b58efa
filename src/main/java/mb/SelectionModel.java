/*
 * Prompts for a file's password in a dialog with a masked text field. OK stores the typed text on
 * the file and then passes it to the listener's onPathChosen; Cancel calls onDismissed instead.
 * The file is updated before the listener runs, so the listener already sees the password set.
 */
package mb;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.model.FileListItem;
import cz.gallator.app.R;

/** Asks for a password-protected file's password before the file is opened or downloaded. */
public class SelectionModel {
    /**
     * The dialog is shown and the method returns at once; the answer arrives only through the
     * listener.
     */
    public void unlock(Activity activity, FileListItem file, FileListItem.Listener listener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.file_password)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is not checked, so whatever was typed is stored and reported, even
                    // nothing.
                    String password = input.getText().toString();
                    file.setPassword(password);
                    listener.onPathChosen(password);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onDismissed())
                .show();
    }
}
