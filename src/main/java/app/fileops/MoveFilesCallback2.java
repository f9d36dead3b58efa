/*
 * Reports the result of a list-returning move request to its MoveItemsTask. Success finishes the
 * task with null; failure hands the error to showError with the move-files failure message.
 */
package app.fileops;

import cz.gallator.app.R;

import callbacks.ResultCallback;
import app.api.model.ApiException;

import java.util.List;

public class MoveFilesCallback2 implements ResultCallback<List<?>> {

    public final MoveItemsTask task;

    public MoveFilesCallback2(MoveItemsTask foldersCallback) {
        this.task = foldersCallback;
    }

    @Override
    public void onSuccess(List<?> items, int type) {
        task.finish(null);

    }

    @Override
    public void onFailure(List<?> result, ApiException error) {
        task.showError(error, R.string.my_files_failed_to_move_files);
    }
}
