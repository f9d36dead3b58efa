/*
 * Loads a file item for a request that may need a password. Before the request is sent,
 * addPasswordHeader adds an X-Password header from credentials.second. The JSON reply is parsed
 * into a FileListItem and delivered to the ResultCallback, a failed parse becomes code 606, and
 * transport errors are forwarded with a null payload.
 */
package api;

import android.util.Base64;

import auth.Credentials;
import callbacks.JsonCallback;
import callbacks.ResultCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.log.Logger;
import app.api.model.ApiException;
import app.api.model.FileListItem;
import text.StringUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PasswordHeaderCallback extends JsonCallback {
    public final Credentials credentials;
    public final ResultCallback listener;

    public PasswordHeaderCallback(DefaultApiClient client, Credentials credentials, ResultCallback listener) {
        this.credentials = credentials;
        this.listener = listener;
    }

    @Override
    public void addPasswordHeader(HttpRequestBase request) {
        // An empty or null password adds no header, so the request goes out without one.
        if (!StringUtils.isEmpty(credentials.second)) {
            try {
                // The password is sent as its UTF-8 bytes in Base64 with NO_WRAP, which keeps the
                // value on one line; for example "abc" becomes "YWJj".
                request.addHeader("X-Password",
                        Base64.encodeToString(credentials.second.getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (UnsupportedEncodingException e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        FileListItem result = new FileListItem();
        if (result.parseFromJson(jResult)) {
            if (listener != null) {
                listener.onSuccess(result, requestId);
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, ApiException.fromCode(606));
            }
        }
    }

    @Override
    public void onFailure(int requestId, Object error) {
        ApiException e = (ApiException) error;
        if (listener != null) {
            listener.onFailure(null, e);
        }
    }
}
