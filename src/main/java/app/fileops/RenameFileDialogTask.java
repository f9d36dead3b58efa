/*
 * Fills the rename dialog for a file: the name field shows only the base name, and the extension
 * is kept apart so the user edits the base name only. UpdateFileTask.confirm reads nameField and
 * extension from this class and joins them into the new name, so buildDialog must have run before
 * confirm.
 */
package app.fileops;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.model.FileListItem;
import app.filelist.BaseGallatorFragment;

import cz.gallator.app.R;

import files.FileNameUtils;

public class RenameFileDialogTask extends UpdateFileTask {

    public RenameFileDialogTask(Activity activity, FileListItem file, ActivityTask.ResultCallback<FileListItem> callback) {
        super(activity, file, callback);
    }

    public RenameFileDialogTask(BaseGallatorFragment fragment, FileListItem file, ActivityTask.ResultCallback<FileListItem> callback) {
        super(fragment, file, callback);
    }

    /**
     * Set by buildDialog and read by confirm.
     */
    public EditText nameField;
    /**
     * Either empty or a dot followed by the extension.
     */
    public String extension;


    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.rename_file, null);
        nameField = (EditText) view.findViewById(R.id.name);
        builder.setTitle(R.string.rename);
        // attach the custom view to the dialog
        builder.setView(view);
        FileListItem file = this.file;
        String namePart = FileNameUtils.getBaseName(file.name);
        String ext = FileNameUtils.getExtension(file.name);
        // For a file with name "a.txt" the field shows "a" and extension holds ".txt"; a name
        // without an extension keeps an empty one.
        extension = ext.isEmpty() ? "" : new StringBuilder(".").append(ext).toString();
        // Cleared first so the field holds only the base name after append.
        nameField.setText("");
        nameField.append(namePart);
        // The extension also rides on the field's tag.
        nameField.setTag(extension);
    }
}
