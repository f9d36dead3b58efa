/*
 * Walks the user's trashed files page by page from the root folder and hands each non-empty page
 * to processBatch. Both shown subclasses restore or delete that page and then call startTrash
 * again. The loop ends when a page comes back empty, which finishes the task and closes its
 * progress dialog. A failed page load shows an error snackbar and closes the dialog without
 * finishing. total and processed persist across pages to drive the progress bar.
 */
package app.fileops;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import api.FileListApi;
import api.ContextApi;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.api.model.FileListResponse;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import java.util.List;

import api.request.BatchTransferRequest;
import api.request.FolderRequest;

import trash.SelectionCallback;
import trash.TrashFragment;

public abstract class BulkTrashTask extends RequestTask<FolderRequest> {

    /**
     * -1 means not yet known; the first response's itemsCount is kept and later pages never change
     * it.
     */
    public int total = -1;
    /**
     * Running count of files received across all pages.
     */
    public int processed;

    public BulkTrashTask(Activity activity, ActivityTask.ResultCallback<Void> markerCallback, ActivityTask.TaskMarker<ApiException> errorCallback) {
        super(activity, markerCallback, errorCallback);
    }

    public abstract void processBatch(final BatchTransferRequest batchRequest, List<FileListItem> files);

    /**
     * The request keeps the offset 0 set in RequestTask, so each call reads the first page again,
     * relying on each processed batch leaving the trash listing.
     */
    public void startTrash() {
        FileListApi api = ContextApi.fromContext(getActivity()).fileListApi;
        request.folderSlug = api.getUser().rootFolderSlug;
        // Status 2 selects the trashed files this walk reads from.
        request.status = 2;

        callbacks.ResultCallback<FileListResponse> callback = new callbacks.ResultCallback<FileListResponse>() {

            @Override
            public void onSuccess(FileListResponse response, int status) {
                BatchTransferRequest batchRequest = (BatchTransferRequest) response.payload;
                List<FileListItem> files = response.files;
                if (total < 0) {
                    total = batchRequest.itemsCount;
                }
                processed += files.size();
                // Percent from float division, truncated: with total 120, the first 50 files give
                // 41 and the next 50 give 83. With total 0 and nothing received, 0/0 is NaN, which
                // casts to 0.
                setProgress((int) ((float) processed / total * 100.0F));
                if (!files.isEmpty()) {
                    processBatch(batchRequest, files);
                } else {
                    // An empty page ends the walk; ProgressTask.finish posts the callback and
                    // dismisses the dialog.
                    finish(null);
                }
            }

            @Override
            public void onFailure(FileListResponse result, ApiException ex) {
                // errorCallback must be a SelectionCallback here, or this cast throws
                // ClassCastException. Mode 2 picks the restore-failure text and any other mode
                // picks the trash-failure text.
                SelectionCallback selection = (SelectionCallback) errorCallback;
                switch (selection.mode) {
                    case 2: {
                        Fragment fragment = selection.fragment_;
                        int modeTrash = TrashFragment.MODE_TRASH;
                        SnackbarUtils.showErrorSnackbarRes(fragment.getActivity(), R.string.unable_to_restore_files_from_trash);
                        break;
                    }
                    default: {
                        Fragment fragment = selection.fragment_;
                        int modeTrash = TrashFragment.MODE_TRASH;
                        SnackbarUtils.showErrorSnackbarRes(fragment.getActivity(), R.string.unable_to_trash_files);
                        break;
                    }
                }
                // The dialog is closed but finish is not called, so the result callback is not
                // notified on failure.
                progressDialog.dismiss();
            }
        };

        api.loadFolderFiles(request, true, callback);
    }

}
