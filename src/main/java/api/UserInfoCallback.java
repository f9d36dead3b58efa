/*
 * Reads a FolderInfo from a JSON reply and passes it to a ResultCallback with the request id. On
 * failure, the FolderInfo given at construction is passed back as the payload together with the
 * ApiException.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ResultCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;
import app.api.model.FolderInfo;

import org.json.JSONObject;

public class UserInfoCallback extends JsonCallback {
    public final ResultCallback listener;
    public final FolderInfo user;

    public UserInfoCallback(BaseApi session, ResultCallback listener, FolderInfo user) {
        this.listener = listener;
        this.user = user;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        // A fresh FolderInfo is filled by readJson; the stored user is used only on failure.
        FolderInfo result = new FolderInfo();
        result.readJson(jResult);
        if (listener != null) {
            listener.onSuccess(result, requestId);
        }
    }

    @Override
    public void onFailure(int requestId, Object json) {
        ApiException e = (ApiException) json;
        if (listener != null) {
            listener.onFailure(user, e);
        }
    }
}
