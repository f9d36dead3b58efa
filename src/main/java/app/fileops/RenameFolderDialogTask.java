/*
 * Fills the folder rename dialog with the folder's current name. RenameFolderTask.confirm casts
 * the task to this class and reads that field, both when building the request and again on
 * success.
 */
package app.fileops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.model.FolderInfo;
import app.filelist.BaseGallatorFragment;

import cz.gallator.app.R;

public class RenameFolderDialogTask extends RenameFolderTask {

    public RenameFolderDialogTask(BaseGallatorFragment fragment, FolderInfo folder, ActivityTask.ResultCallback<FolderInfo> callback) {
        super(fragment, folder, callback);
    }

    /**
     * Set by buildDialog, so confirm needs the dialog built first.
     */
    public EditText nameField;

    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.rename, null);
        nameField = (EditText) view.findViewById(R.id.name);
        builder.setTitle(R.string.rename);
        // attach the custom view to the dialog
        builder.setView(view);
        nameField.setText(folder.name);
    }
}
