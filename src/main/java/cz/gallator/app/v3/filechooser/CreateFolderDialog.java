/*
 * The dialog builds its own text field and reads it only when OK is pressed. The folder is taken
 * from the hosting chooser activity at that moment, not when the dialog opened, and the listener
 * decides what creating the folder means.
 */
package cz.gallator.app.v3.filechooser;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import cz.gallator.app.R;

/**
 * Asks for the name of a new folder and passes it, with the chooser's listed folder, to the
 * listener.
 */
public class CreateFolderDialog extends DialogFragment {

    /**
     * Set by whoever shows the dialog; it is not saved with the fragment, so after the fragment is
     * recreated it is null and OK does nothing.
     */
    public CreateFolderListener listener;

    public interface CreateFolderListener {
        void createFolder(DocumentFile treeDocument, String dirName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameField = new EditText(requireContext());
        nameField.setSingleLine(true);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.create_folder)
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    FileChooserBase chooser = (FileChooserBase) getActivity();
                    // The host must be a FileChooserBase or the cast throws; the name is passed as
                    // typed, untrimmed and possibly empty.
                    if (listener != null && chooser != null && chooser.currentDir != null) {
                        listener.createFolder(DocumentFile.fromFile(chooser.currentDir), nameField.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
