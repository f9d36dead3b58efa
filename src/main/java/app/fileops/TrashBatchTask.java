/*
 * Empties the trash: BulkTrashTask hands over each page of trashed files, and this task deletes it
 * permanently. The delete's callback starts the next page load, so the walk ends on the first
 * empty page. A failed delete shows its error, and the chain stops there.
 */
package app.fileops;

import android.app.Activity;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import java.util.List;

import api.request.BatchTransferRequest;

public class TrashBatchTask extends BulkTrashTask {
    public TrashBatchTask(Activity activity, ResultCallback<Void> markerCallback, TaskMarker<ApiException> errorCallback) {
        super(activity, markerCallback, errorCallback);
    }

    @Override
    public boolean isUiTask() {
        return true;
    }

    @Override
    public void processBatch(BatchTransferRequest batchRequest, List<FileListItem> files) {
        // The callback ignores its result and simply reloads, so the next page is fetched only
        // after this delete succeeds.
        DeleteFilesPermanentlyTask task = new DeleteFilesPermanentlyTask(getActivity(), files, result -> startTrash());
        task.deleteFiles();
    }
}
