/*
 * File half of a MixedDeleteTask: success counts toward the task's finish, while failure shows the
 * file-delete error and skips finish.
 */
package app.fileops;

import app.api.model.ApiException;

import callbacks.StatusCallback;

import cz.gallator.app.R;

public class MixedDeleteCallback implements StatusCallback {

    public final MixedDeleteTask task;

    public MixedDeleteCallback(MixedDeleteTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(ApiException ex) {
        task.showError(ex, R.string.my_files_failed_to_delete_files);
    }

    @Override
    public void onSuccess(int c) {
        task.finish(null);
    }
}
