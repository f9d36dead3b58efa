/*
 * Sends a file's new name to the server once the user confirms the dialog. confirm closes the
 * dialog, joins the edited base name with the kept extension and sends a PATCH for the file. On
 * success the task finishes with the same item, a snackbar shows and the item's name is replaced
 * with the name the server returned; failures go to the update-failure dialog. confirm casts this
 * to RenameFileDialogTask, so only that subclass can use it.
 */
package app.fileops;

import android.app.Activity;

import api.FileListApi;
import api.ContextApi;
import api.ItemCallback;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.filelist.BaseGallatorFragment;
import app.http.BaseRequest;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import app.log.Logger;

import org.json.JSONObject;

public abstract class UpdateFileTask extends DialogTask<FileListItem> {

    public final FileListItem file;

    public UpdateFileTask(BaseGallatorFragment fragment, FileListItem file, ActivityTask.ResultCallback<FileListItem> callback) {
        super(fragment.getActivity(), callback);
        this.file = file;
    }

    public UpdateFileTask(Activity activity, FileListItem file, ActivityTask.ResultCallback<FileListItem> callback) {
        super(activity, callback);
        this.file = file;
    }

    @Override
    public void confirm() {
        final Activity activity = getActivity();
        dialog.dismiss();

        final FileListItem file = this.file;
        // Example: field "report" with extension ".txt" gives "report.txt"; with an empty
        // extension the name is sent as typed.
        String fulName = ((RenameFileDialogTask) this).nameField.getText().toString() + ((RenameFileDialogTask) this).extension;

        callbacks.ResultCallback<Object> callback = new callbacks.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result, int status) {
                // ItemCallback must deliver a FileListItem here, or this cast throws.
                FileListItem updated = (FileListItem) result;
                FileListItem item = UpdateFileTask.this.file;
                // finish only posts the callback, so when this runs on the main thread the name
                // below is set before the callback reads the item.
                finish(item);
                SnackbarUtils.showSnackbarRes(getActivity(), R.string.file_was_updated);
                // The server's name is used rather than the typed one, so any change the server
                // made to it is kept.
                item.name = updated.name;
            }

            @Override
            public void onFailure(Object result, ApiException ex) {
                showError(ex, R.string.my_files_failed_to_update_file);
            }
        };

        FileListApi api = ContextApi.fromContext(activity).fileListApi;
        BaseRequest request = api.createRequest("file_url_v6", new ItemCallback(api, file, callback));
        request.method = "PATCH";
        request.refreshOnUnauthorized = false;
        // Example: slug abc gives the path "abc/private".
        request.encodedPath = String.format("%s/private", file.slug);
        // null values are skipped by putOpt, so only the name is sent
        JSONObject body = new JSONObject();
        try {
            body.putOpt("privacy", null);
            body.putOpt("name", fulName);
            body.putOpt("is_porn_by_uploader", Boolean.FALSE);
            body.putOpt("description", null);
            body.putOpt("password", null);
            body.putOpt("expire_download", null);
            body.putOpt("expire_time", null);
            body.putOpt("folder_slug", null);
        } catch (Exception e) {
            Logger.log(e);
        }
        request.setBody(body);
        request.executeAsync();
    }

}
