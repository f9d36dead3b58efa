/*
 * Turns a JSON reply about a single file item into a FileListItem for a ResultCallback. When the
 * reply cannot be parsed, it falls back to the item it was built with. The api constructor
 * argument is not kept.
 */
package api;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import callbacks.JsonCallback;
import callbacks.ResultCallback;

public class ItemCallback extends JsonCallback {
    public final FileListItem item;
    public final ResultCallback callback;

    public ItemCallback(FileListApi api, FileListItem item, ResultCallback callback) {
        this.item = item;
        this.callback = callback;

    }

    @Override
    public void onSuccess(HttpRequestBase originalRequest, Object data, int statusCode,
            HttpResponse response) {
        JSONObject json = (JSONObject) data;
        FileListItem result = new FileListItem();
        // When parsing fails the caller still receives the original item, so onSuccess passes the
        // known item instead of an empty one.
        if (!result.parseFromJson(json)) {
            result = item;
        }
        if (callback != null) {
            callback.onSuccess(result, statusCode);
        }
    }

    @Override
    public void onFailure(int rc, Object data) {
        ApiException error = (ApiException) data;
        if (callback != null) {
            // Failures hand back the original item as the payload, so the caller can tell which
            // item failed.
            callback.onFailure(item, error);
        }
    }
}
