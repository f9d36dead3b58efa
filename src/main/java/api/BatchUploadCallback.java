/*
 * Middle step of a batch upload: runs when the batch PATCH succeeds, then asks UploadApi.listFiles
 * for the batch's files and lets BatchListCallback deliver both results together. callback is the
 * caller's final receiver, reached after the listing, or directly when the PATCH fails.
 */
package api;

import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import api.request.UrlDownloadRequest;

public class BatchUploadCallback implements ResultCallback {
    public final UploadApi api;
    public final UrlDownloadRequest request;
    public final ResultCallback callback;

    public BatchUploadCallback(UploadApi api, UrlDownloadRequest request, ResultCallback callback) {
        this.api = api;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object json, int requestId) {
        EmptyResponse baseResponse = (EmptyResponse) json;
        // Lists by request.fileSlug, the same batch that was patched.
        api.listFiles(request.fileSlug, new BatchListCallback(this, baseResponse));
    }

    @Override
    public void onFailure(Object json, ApiException error) {
        EmptyResponse baseResponse = (EmptyResponse) json;
        if (callback != null) {
            callback.onFailure(null, error);
        }
    }
}
