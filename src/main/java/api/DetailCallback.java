/*
 * Parses a JSON reply into a BatchFileListResponse and hands it to a ListCallback, passing
 * failures on as ApiException.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ListCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;
import app.api.model.BatchFileListResponse;

import org.json.JSONObject;

public class DetailCallback extends JsonCallback {
    public final ListCallback listener;

    public DetailCallback(UploadApi api, ListCallback listCallback) {
        this.listener = listCallback;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        BatchFileListResponse result = new BatchFileListResponse();
        // onResult is called whatever parseResponse reports, unlike AccessTokenCallback, which
        // turns a failed parse into an error.
        result.parseResponse(jResult);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public void onFailure(int requestId, Object error) {
        ApiException e = (ApiException) error;
        if (listener != null) {
            listener.onFailure(e);
        }
    }
}
