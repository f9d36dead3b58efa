package api;

import app.api.model.ApiException;
import callbacks.JsonCallback;
import callbacks.StatusCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/** Reports only the status of a call whose reply has no body to read, such as a delete. */
public class DeleteStatusCallback extends JsonCallback {
    public final StatusCallback callback;

    public DeleteStatusCallback(BaseApi api, StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response) {
        if (callback != null) {
            callback.onSuccess(responseCode);
        }
    }

    @Override
    public void onFailure(int responseCode, Object error) {
        if (callback != null) {
            callback.onFailure((ApiException) error);
        }
    }
}
