/*
 * Parses a JSON object reply into a FileListItem and reports it only when parseFromJson accepts
 * it. A rejected reply becomes a failure with code 606, so a successful HTTP reply alone does not
 * count as success. Failures from the request itself pass on their ApiException with null items.
 * When the callback is null, every outcome is dropped.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.FileListItem;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

/**
 * ValidatedResponseHandler
 * Verifies the success of a specific API call and calls the callback accordingly.
 */
public class ValidatedResponseHandler extends JsonCallback {
    public final ResultCallback callback;
    @Override
    public void onSuccess(HttpRequestBase httpRequestBase, Object data, int responseCode, HttpResponse httpResponse) {

        JSONObject json = (JSONObject) data;

        FileListItem fileItem = new FileListItem();

        // parseFromJson alone decides validity; its false result is the only source of the 606
        // error here.
        if (fileItem.parseFromJson(json)) {
            if (this.callback != null) {
                this.callback.onSuccess(fileItem, responseCode);
            }
        } else {
            if (this.callback != null) {
                this.callback.onFailure(null, ApiException.fromCode(606));
            }
        }
    }

    @Override
    public void onFailure(int responseCode, Object apiException) {
        if (this.callback != null) {
            this.callback.onFailure(null, (ApiException) apiException);
        }
    }

    public ValidatedResponseHandler(FileListApi s, ResultCallback listener) {
        this.callback = listener;
    }
}
