/*
 * Reports a folder delete for a DeleteFoldersTask. Success shows a deleted snackbar, singular for
 * one folder and plural for more, then finishes the task. Failure shows the folder-failure dialog
 * and leaves the task unfinished.
 */
package app.fileops;

import app.api.model.ApiException;
import app.ui.SnackbarUtils;

import callbacks.StatusCallback;

import cz.gallator.app.R;

public class FolderDeleteCallback implements StatusCallback {

    public final DeleteFoldersTask task;

    public FolderDeleteCallback(DeleteFoldersTask task) {
        this.task = task;
    }
    @Override
    public void onSuccess(int status) {
        SnackbarUtils.showSnackbarRes(task.getActivity(), task.folders.size() > 1 ? R.string.folders_deleted : R.string.folder_delete);
        task.finish(null);
    }

    @Override
    public void onFailure(ApiException ex) {
        task.showError(ex, R.string.failed_to_delete_folders);
    }
}
