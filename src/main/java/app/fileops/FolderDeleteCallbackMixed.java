/*
 * Folder half of a MixedDeleteTask: success counts toward the task's part countdown, while failure
 * shows the folder-delete error and never calls finish, so the task's callback stays unnotified.
 */
package app.fileops;

import app.api.model.ApiException;

import callbacks.StatusCallback;

import cz.gallator.app.R;

public class FolderDeleteCallbackMixed implements StatusCallback {

    public final MixedDeleteTask task;

    public FolderDeleteCallbackMixed(MixedDeleteTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(ApiException ex) {
        task.showError(ex, R.string.failed_to_delete_folders);
    }

    @Override
    public void onSuccess(int c) {
        task.finish(null);
    }
}
