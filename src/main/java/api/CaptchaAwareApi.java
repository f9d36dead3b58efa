/*
 * Builds JSON requests whose failures are checked for a captcha challenge before they are
 * reported. newRequest wraps the caller's JsonCallback in an anonymous CaptchaAwareCallback that
 * forwards success and the password header unchanged. When a failing ApiException carries a
 * captcha token, it launches CaptchaVerifierActivity with a CaptchaResultListener instead of
 * calling onFailure. The request is wired to that wrapper through JsonArrayCallback.
 */
package api;

import callbacks.CaptchaAwareCallback;
import callbacks.JsonCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.gallator.app.network.captcha.CaptchaVerifierActivity;
import app.http.JsonApiRequest;
import app.api.model.ApiException;

import org.json.JSONObject;

public abstract class CaptchaAwareApi extends BaseApi {
    public CaptchaAwareApi(ApiConfig apiConfig) {
        super(apiConfig);
    }

    public JsonApiRequest newRequest(final String path, final JsonCallback callback) {
        CaptchaAwareCallback base = new CaptchaAwareCallback(1) {
            @Override
            public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
                JSONObject jResult = (JSONObject) json;
                if (callback != null) {
                    callback.onSuccess(request, jResult, requestId, response);
                }
            }

            @Override
            public void onFailure(int requestId, Object error) {
                ApiException e = (ApiException) error;
                // A null error, or one without a token, falls through to an ordinary failure
                // report.
                String captchaUrl = e != null ? e.getCaptchaToken() : null;
                // A captcha challenge opens the verifier instead of reporting the failure
                if (captchaUrl != null) {
                    // The listener keeps the caller's callback and the requestId, so the captcha
                    // outcome is reported against the request that failed.
                    CaptchaResultListener l = new CaptchaResultListener(CaptchaAwareApi.this, callback, requestId);
                    CaptchaVerifierActivity.launch(CaptchaAwareApi.this.getContext(), captchaUrl, l);
                } else {
                    if (callback != null) {
                        callback.onFailure(requestId, error);
                    }
                }
            }

            @Override
            public void addPasswordHeader(HttpRequestBase request) {
                if (callback != null) {
                    callback.addPasswordHeader(request);
                }
            }
        };
        JsonApiRequest request = new JsonApiRequest(path, getContext(), new JsonArrayCallback(this, base));
        if (callback != null) {
            // Stores this request's executeAsync as the callback's retry, so the callback can send
            // the same request object again without a new one being built.
            callback.retry = request::executeAsync;
        }
        return request;
    }
}
