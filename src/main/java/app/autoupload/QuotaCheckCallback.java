/*
 * Checks whether the current folder can take another limit files and, if not, starts choosing a
 * new folder. The answer always reaches callback as TRUE or FALSE, either directly or through
 * FolderNameCallback and CreateFolderCallback, which reach this object's fields through their
 * parent links.
 */
package app.autoupload;

import app.api.model.ApiException;
import app.api.model.FileListResponse;
import app.api.model.FolderInfo;

import api.ContextApi;

import api.request.BatchTransferRequest;
import api.request.DepthSearchRequest;

import androidx.core.util.Consumer;

import callbacks.ResultCallback;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

public class QuotaCheckCallback implements ResultCallback {
    public final AutoUploadProvider autoUploadTask;
    public final int limit;
    public final Consumer callback;
    public final FolderInfo folder;

    public QuotaCheckCallback(AutoUploadProvider autoUploadTask, int limit, Consumer callback, FolderInfo folder) {
        this.autoUploadTask = autoUploadTask;
        this.limit = limit;
        this.callback = callback;
        this.folder = folder;
    }

    @Override
    public void onSuccess(Object result, int tag) {
        BatchTransferRequest batch = (BatchTransferRequest) ((FileListResponse) result).payload;
        // Example: 9950 items in the folder with a limit of 50 gives exactly 10000 and passes; a limit of
        // 51 goes over and triggers the folder listing.
        if (batch.itemsCount + this.limit <= 10000) {
            Consumer consumer = this.callback;
            consumer.accept(Boolean.TRUE);
        } else {
            // Folder would overflow, list the existing folders to pick a new one
            DepthSearchRequest req = new DepthSearchRequest();
            // Only the first 500 direct subfolders of this folder are listed, so
            // FolderNameCallback sees no names beyond them.
            req.offset = 0;
            req.limit = 500;
            req.depth = 0;
            req.owner = this.folder.slug;
            ContextApi.fromContext(this.autoUploadTask.context).folderApi.listFolders(req,
                    new FolderNameCallback(this));
        }
    }

    @Override
    public void onFailure(Object param, ApiException error) {
        // Any error from this query answers FALSE without trying a new folder.
        FileListResponse response = (FileListResponse) param;
        Consumer consumer = this.callback;
        consumer.accept(Boolean.FALSE);
    }
}
