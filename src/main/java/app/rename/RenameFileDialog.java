/*
 * Builds a rename dialog for a downloaded file but does not show it. The rename_file layout is
 * inflated and attached as the dialog view, the name field gets the focus listener and focus, and
 * the title plus OK and cancel buttons are set. OK goes to an SdCardPermissionAction holding this
 * dialog and the callback, and the finished builder is kept in dialogBuilder for the caller.
 */
package app.rename;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.b_2;
import androidx.biometric.g0_2;

import files.FileNameUtils;

import app.session.SdCardPermissionAction;

import storage.DownloadedFile;

import cz.gallator.app.R;

public class RenameFileDialog {
    public interface RenameCallback {
    }

    public final b_2.a_2 dialogBuilder;
    public final EditText nameField;
    public String extension;

    public RenameFileDialog(Activity activity, DownloadedFile file, RenameCallback callback) {
        b_2.a_2 builder = new b_2.a_2(activity);
        View dialog = activity.getLayoutInflater().inflate(R.layout.rename_file, null);
        nameField = dialog.findViewById(R.id.name);
        nameField.setOnFocusChangeListener(new FocusListener(this, activity));
        nameField.requestFocus();
        builder.d(R.string.rename);
        AlertController.b_2 alertDialogBuilder = builder.a;
        alertDialogBuilder.r = dialog;
        alertDialogBuilder.q = 0;

        // With a null file the field stays empty and extension stays null; otherwise only the base
        // name goes into the field, and the dot-prefixed extension is kept both in extension and
        // as the field's tag.
        if (file != null) {
            String fileName = FileNameUtils.getBaseName(file.getName());
            extension = "." + FileNameUtils.getExtension(file.getName());
            nameField.setText("");
            nameField.append(fileName);
            nameField.setTag(extension);
        }

        builder.c(android.R.string.ok, new SdCardPermissionAction(this, callback));
        builder.b(android.R.string.cancel, g0_2.x);
        dialogBuilder = builder;
    }
}
