/*
 * Final step of moving auto upload to a new folder: it receives the result of the create request
 * made by FolderNameCallback and reports to the consumer held by the QuotaCheckCallback two levels
 * up. On success the new folder is saved as the provider's current folder and TRUE is reported; on
 * error it logs and reports FALSE, and the saved folder is left as it was.
 */
package app.autoupload;

import androidx.core.util.Consumer;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import callbacks.ResultCallback;

import app.log.Logger;

import app.api.model.ApiException;
import app.api.model.FolderInfo;

public class CreateFolderCallback implements ResultCallback {
    public final FolderNameCallback parent;

    public CreateFolderCallback(FolderNameCallback folderNameCallback) {
        this.parent = folderNameCallback;
    }

    @Override
    public void onSuccess(Object result, int tag) {
        FolderInfo folder = (FolderInfo) result;
        // Saved before accept, so whatever TRUE triggers already reads the new folder.
        AutoUploadProvider.saveCurrentFolder(this.parent.parent.autoUploadTask.context, folder);
        Consumer callback = this.parent.parent.callback;
        callback.accept(Boolean.TRUE);
    }

    @Override
    public void onFailure(Object param, ApiException error) {
        FolderInfo folder = (FolderInfo) param;
        Logger.error("AutoUploadProvider", "Failed to create new folder.");
        Consumer callback = this.parent.parent.callback;
        callback.accept(Boolean.FALSE);
    }
}
