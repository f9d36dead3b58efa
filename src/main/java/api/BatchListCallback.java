/*
 * Final step of a batch upload: receives the file list fetched after the batch PATCH and delivers
 * it, paired with the PATCH response held in batch, to the receiver stored on the outer
 * BatchUploadCallback.
 */
package api;

import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import util.ResultPair;

import java.util.List;

public class BatchListCallback implements ResultCallback {
    public final BatchUploadCallback outer;
    public final EmptyResponse batch;

    public BatchListCallback(BatchUploadCallback uploadCallback, EmptyResponse response) {
        this.outer = uploadCallback;
        this.batch = response;
    }

    @Override
    public void onSuccess(Object json, int requestId) {
        List list = (List) json;
        if (outer.callback != null) {
            outer.callback.onSuccess(new ResultPair<>(this.batch, list), requestId);
        }
    }

    @Override
    public void onFailure(Object json, ApiException error) {
        List list = (List) json;
        
        if (outer.callback != null) {
            // A failure carries no payload; the receiver sees only the ApiException.
            outer.callback.onFailure(null, error);
        }
    }
}
