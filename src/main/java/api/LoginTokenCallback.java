/*
 * Reads a token and url pair from a JSON reply into Credentials and passes it to a LoginCallback.
 * The reply counts as good only when both fields are non-empty. Otherwise, including a null reply,
 * the listener gets code 614, and transport failures are forwarded as they are.
 */
package api;

import auth.Credentials;
import callbacks.JsonCallback;
import callbacks.LoginCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;
import text.StringUtils;

import org.json.JSONObject;

public class LoginTokenCallback extends JsonCallback {
    public final LoginCallback listener;

    public LoginTokenCallback(LoginApi api, LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        Credentials credentials = new Credentials(3);
        boolean good = false;
        if (jResult != null) {
            // first holds the token and second the url; optString yields an empty string for a
            // missing key, which the emptiness check then rejects.
            credentials.first = jResult.optString("token");
            credentials.second = jResult.optString("url");
            if (!StringUtils.isEmpty(credentials.first) && !StringUtils.isEmpty(credentials.second)) {
                good = true;
            }
        }
        if (good) {
            if (listener != null) {
                listener.onSuccess(credentials);
            }
        } else {
            if (listener != null) {
                listener.onFailure(ApiException.fromCode(614));
            }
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
