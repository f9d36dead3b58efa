/*
 * Does the same for folder moves, which return only a status. Success finishes the shared
 * MoveItemsTask with null; failure passes the error and the folder-move message to showError.
 */
package app.fileops;

import cz.gallator.app.R;

import callbacks.StatusCallback;
import app.api.model.ApiException;

public class MoveFoldersCallback2 implements StatusCallback {
    public final MoveItemsTask task;

    public MoveFoldersCallback2(MoveItemsTask foldersCallback) {
        this.task = foldersCallback;
    }

    @Override
    public void onFailure(ApiException error) {
        task.showError(error, R.string.failed_to_move_folders);
    }

    @Override
    public void onSuccess(int result) {
        task.finish(null);
    }
}
