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

    /** Sends the call again; CaptchaAwareApi sets it for the requests it makes. */
    public Runnable retry;

    /** Called when a captcha that the call demanded was solved: the call is sent again. */
    public void onCaptchaSolved(String token) {
        if (retry != null) {
            retry.run();
        }
    }
}
