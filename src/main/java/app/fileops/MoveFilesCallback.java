/*
 * Reports a file move for a MoveFilesTask. On success the response is cast to a list and passed to
 * finish, followed by a moved snackbar; on failure the move-failure dialog shows.
 */
package app.fileops;

import app.api.model.ApiException;
import app.ui.SnackbarUtils;

import callbacks.ResultCallback;

import cz.gallator.app.R;

import java.util.List;

public class MoveFilesCallback implements ResultCallback<Object> {

    public final MoveFilesTask task;
    public MoveFilesCallback(MoveFilesTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object result, int status) {
        List files = (List) result;
        task.finish(files);
        // The singular or plural text follows the requested files, not the size of the returned
        // list.
        int stringId = task.files.size() > 1 ? R.string.my_files_items_moved : R.string.my_files_item_moved;
        SnackbarUtils.showSnackbarRes(task.getActivity(), stringId);
    }

    @Override
    public void onFailure(Object result, ApiException ex) {
        task.showError(ex, R.string.my_files_failed_to_move_files);
    }
}
