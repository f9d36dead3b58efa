/*
 * Sends a single delete call for a fixed list of files, then finishes with null on success or
 * shows the delete-failure dialog on error. TrashBatchTask uses it for each page of trashed files
 * and chains the next page from its callback.
 */
package app.fileops;

import android.app.Activity;

import api.FileListApi;
import api.ContextApi;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import callbacks.StatusCallback;

import cz.gallator.app.R;

import java.util.List;

public class DeleteFilesPermanentlyTask extends ActivityTask<Void> {

    public final List<FileListItem> files;

    public DeleteFilesPermanentlyTask(Activity activity, List<FileListItem> files, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        this.files = files;
    }

    public void deleteFiles() {
        FileListApi fileListApi = ContextApi.fromContext(getActivity()).fileListApi;
        StatusCallback callback = new StatusCallback() {
            @Override
            public void onFailure(ApiException ex) {
                showError(ex, R.string.my_files_failed_to_delete_files);
            }

            @Override
            public void onSuccess(int c) {
                finish(null);
            }
        };
        // finish is reached only through onSuccess, so a failed call never notifies the callback.
        fileListApi.deleteItems(files, callback);
    }


    @Override
    public boolean isUiTask() {
        return true;
    }
}
