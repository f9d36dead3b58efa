/*
 * Chains two calls. When a file list arrives, it builds one MoveRequest that names every listed
 * file and hands it to fileApi.updateItems together with the caller's callback. The caller
 * therefore gets the update's result, not the list. A failure of the list step goes straight to
 * the caller.
 */
package api;

import java.util.List;
import java.util.Objects;

import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.FileDetails;
import app.api.model.FolderInfo;
import api.request.MoveRequest;

public class ListResultCallback implements ResultCallback {

    public final UploadApi service;
    public final FolderInfo filter;
    public final String query;
    public final ResultCallback callback;

    public ListResultCallback(UploadApi service, FolderInfo filter, String query, ResultCallback callback) {
        this.service = service;
        this.filter = filter;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data, int responseCode) {
        List files = (List) data;
        UploadApi service = this.service;
        Objects.requireNonNull(service);
        MoveRequest moveRequest = new MoveRequest();
        if (filter != null) {
            // Without a filter, folderSlug stays unset on the new request.
            moveRequest.folderSlug = filter.slug;
        }
        // The query string is stored as the request's privacy value.
        moveRequest.privacy = query;
        if (files != null) {
            for (FileDetails file : (List<FileDetails>) files) {
                // Keyed by slug, so two files with the same slug leave a single entry holding the
                // later name.
                moveRequest.uploadTokens.put(file.slug, file.name);
            }
        }
        // A null list still sends the update, just with no items.
        service.config.fileApi.updateItems(moveRequest, callback);
    }

    @Override
    public void onFailure(Object items, ApiException error) {
        this.callback.onFailure(null, error);
    }
}
