/*
 * Parses a JSON reply into a LinkListResponse and delivers it to the ListCallback, or passes the
 * ApiException on when the request fails.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ListCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;
import app.api.model.LinkListResponse;

import org.json.JSONObject;

public class FolderInfoCallback extends JsonCallback {
    public final ListCallback listener;

    public FolderInfoCallback(UploadApi api, ListCallback receiveRecentCallback) {
        this.listener = receiveRecentCallback;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        LinkListResponse result = new LinkListResponse();
        // The result reaches onResult whatever parseResponse returns; only request failures take
        // the onFailure path.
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
