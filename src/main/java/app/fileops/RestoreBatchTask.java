/*
 * Restores all trashed files. BulkTrashTask hands over each page, which goes to a RestoreFilesTask
 * whose callback loads the next page. When a restore fails, that task's hook closes this task's
 * progress dialog and the walk stops.
 */
package app.fileops;

import android.app.Activity;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import java.util.List;

import api.request.BatchTransferRequest;

public class RestoreBatchTask extends BulkTrashTask {

    public RestoreBatchTask(Activity activity, ResultCallback<Void> markerCallback, TaskMarker<ApiException> errorCallback) {
        super(activity, markerCallback, errorCallback);
    }

    @Override
    public boolean isUiTask() {
        return true;
    }

    @Override
    public void processBatch(final BatchTransferRequest batchRequest, List<FileListItem> files) {
        // Each restored batch leaves the trash, so the walk carries on from its first page.
        RestoreFilesTask task = new RestoreFilesTask(getActivity(), files, result -> startTrash()) {
            @Override
            public void onRestoreFailed() {
                // Without this the dialog would stay open, since a failed restore finishes neither
                // task.
                RestoreBatchTask.this.progressDialog.dismiss();
            }
        };
        task.restoreFromTrash();
    }

}
