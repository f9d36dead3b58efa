/*
 * Fetches the address of a captcha page: on success it reads the url field of the JSON reply and
 * passes it to the CaptchaUrlListener, and failures are passed on as ApiException.
 */
package api;

import callbacks.CaptchaAwareCallback;
import callbacks.CaptchaUrlListener;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;

import org.json.JSONObject;

public class CaptchaUrlCallback extends CaptchaAwareCallback {
    public final CaptchaUrlListener listener;

    public CaptchaUrlCallback(CaptchaSessionApi api, CaptchaUrlListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        if (listener != null) {
            JSONObject jResult = (JSONObject) json;
            // optString gives an empty string when url is absent, so the listener can receive an
            // empty address instead of a failure.
            String pageUrl = jResult.optString("url");
            listener.onCaptchaUrl(pageUrl);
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
