package app.fileops;

import android.app.Activity;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import holders.SettingsHolder;

import java.util.List;

import api.request.BatchTransferRequest;

/**
 * Restores the trash batch by batch; each batch is handed to a restore task.
 */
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
        // The holder gets this task and the batch request to carry on after each batch.
        RestoreFilesTask task = new RestoreFilesTask(getActivity(), files, new SettingsHolder(this, batchRequest));
        task.restoreFromTrash();
    }

}
