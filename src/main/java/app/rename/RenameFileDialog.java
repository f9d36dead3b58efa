/*
 * Builds a rename dialog for a downloaded file but does not show it. The rename_file layout is
 * inflated and attached as the dialog view, the name field gets the focus listener and focus, and
 * the title plus OK and cancel buttons are set. OK hands the new name, with the extension, to the
 * callback, and the finished builder is kept in dialogBuilder for the caller.
 */
package app.rename;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.DismissClickListener;

import files.FileNameUtils;

import androidx.documentfile.provider.DocumentFile;

import cz.gallator.app.R;

public class RenameFileDialog {
    public interface RenameCallback {
        void onRename(String name);
    }

    public final AlertDialog.Builder dialogBuilder;
    public final EditText nameField;
    public String extension;

    public RenameFileDialog(Activity activity, DocumentFile file, RenameCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialog = activity.getLayoutInflater().inflate(R.layout.rename_file, null);
        nameField = dialog.findViewById(R.id.name);
        nameField.setOnFocusChangeListener(new FocusListener(this, activity));
        nameField.requestFocus();
        builder.setTitle(R.string.rename);
        builder.setView(dialog);

        // With a null file the field stays empty and extension stays null; otherwise only the base
        // name goes into the field, and the dot-prefixed extension is kept both in extension and
        // as the field's tag.
        if (file != null) {
            String fileName = FileNameUtils.getBaseName(file.getName());
            String ext = FileNameUtils.getExtension(file.getName());
            extension = ext.isEmpty() ? "" : "." + ext;
            nameField.setText("");
            nameField.append(fileName);
            nameField.setTag(extension);
        }

        builder.setPositiveButton(android.R.string.ok, (d, which) -> callback.onRename(nameField.getText().toString() + (extension == null ? "" : extension)));
        builder.setNegativeButton(android.R.string.cancel, DismissClickListener.x);
        dialogBuilder = builder;
    }
}
