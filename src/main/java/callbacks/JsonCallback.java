package callbacks;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/**
 * Receives the parsed JSON of an API call (a JSONObject, a JSONArray, or null for an empty reply),
 * or its failure with the ApiException.
 */
public abstract class JsonCallback {

    public abstract void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response);

    public abstract void onFailure(int responseCode, Object error);

    /** Called before the request is sent, to add headers such as a password. */
    public void addPasswordHeader(HttpRequestBase request) {
    }

    /** Called when a captcha that the call demanded was solved; a callback that can retry does. */
    public void onCaptchaSolved(String token) {
    }
}
