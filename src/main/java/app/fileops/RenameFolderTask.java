/*
 * Renames a folder once the user confirms the dialog. confirm closes the dialog, reads the new
 * name and sends a PATCH to the folder's path, or fails at once when no user is signed in. On
 * success the folder's name is updated in place, a snackbar shows and the task finishes with that
 * folder; failures go to the update-failure dialog. confirm casts this to RenameFolderDialogTask
 * for the name field, so the task must be one.
 */
package app.fileops;

import android.app.Activity;

import api.BaseApi;
import api.ContextApi;
import api.UserInfoCallback;

import app.api.model.ApiException;
import app.api.model.FolderInfo;
import app.filelist.BaseGallatorFragment;
import app.http.BaseRequest;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import app.log.Logger;

import org.json.JSONObject;

public abstract class RenameFolderTask extends DialogTask<FolderInfo> {

    public final FolderInfo folder;

    public RenameFolderTask(BaseGallatorFragment fragment, FolderInfo folder, ActivityTask.ResultCallback<FolderInfo> callback) {
        super(fragment.getActivity(), callback);
        this.folder = folder;
    }

    @Override
    public void confirm() {
        // Read before dismissing; it is null if the activity is gone.
        final Activity activity = getActivity();
        dialog.dismiss();

        final FolderInfo folder = this.folder;
        String newName = ((RenameFolderDialogTask) this).nameField.getText().toString();

        callbacks.ResultCallback<Object> callback = new callbacks.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result, int status) {
                FolderInfo f = RenameFolderTask.this.folder;
                // The name is read from the field again at success time rather than taken from
                // newName.
                f.name = ((RenameFolderDialogTask) RenameFolderTask.this).nameField.getText().toString();
                SnackbarUtils.showSnackbarRes(getActivity(), R.string.folder_was_updated);
                // finish posts the callback, so the folder passed on already carries the new name.
                finish(f);
            }

            @Override
            public void onFailure(Object result, ApiException ex) {
                showError(ex, R.string.failed_to_update_folder);
            }

        };

        BaseApi session = ContextApi.fromContext(activity).fileListApi;
        if (!session.isLoggedIn()) {
            // without a signed-in user the update fails with error code 602
            callback.onFailure(folder, ApiException.fromCode(602));
        } else {
            BaseRequest request = session.createRequest("user_url_v7", new UserInfoCallback(session, callback, folder));
            request.method = "PATCH";
            request.contentType = "application/json";
            request.refreshOnUnauthorized = false;
            // Example: slug abc gives the path "<base URL>/folder/abc".
            request.encodedPath = String.format("%s/folder/%s", session.getBaseUrl(), folder.slug);
            JSONObject body = new JSONObject();
            try {
                body.putOpt("name", newName);
                // putOpt skips null values, so privacy and password are left out of the body and
                // only the name is sent.
                body.putOpt("privacy", null);
                body.putOpt("password", null);
            } catch (Exception e) {
                // A JSON failure is only logged, and the request is still sent with whatever was
                // put.
                Logger.log(e);
            }
            request.setBody(body);
            request.executeAsync();
        }
    }

}
