/*
 * Reports a folder move for a MoveFoldersTask: success finishes the task and shows a moved
 * snackbar, while failure shows the folder-move error.
 */
package app.fileops;

import app.api.model.ApiException;
import app.ui.SnackbarUtils;

import callbacks.StatusCallback;

import cz.gallator.app.R;

import java.util.List;

public class MoveFoldersCallback implements StatusCallback {

    public final MoveFoldersTask task;

    public MoveFoldersCallback(MoveFoldersTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int status) {
        task.finish(null);
        // Counts the slugs collected in the task's item list; more than one picks files_moved, and
        // one picks folder_moved.
        int stringId = ((List) task.items.items).size() > 1 ? R.string.files_moved : R.string.folder_moved;
        SnackbarUtils.showSnackbarRes(task.getActivity(), stringId);
    }

    @Override
    public void onFailure(ApiException ex) {
        task.showError(ex, R.string.failed_to_move_folders);
    }
}
