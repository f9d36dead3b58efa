/*
 * Receives the outcome of a captcha shown for a failed request. A solved captcha passes the token
 * to the waiting JsonCallback through onCaptchaSolved. Cancelling or an error becomes the matching
 * ApiError constant, reported to that callback under the original requestId and then to the api's
 * handleError.
 */
package api;

import callbacks.JsonCallback;
import cz.gallator.app.network.captcha.CaptchaVerifierActivity;
import app.api.model.ApiException;

public class CaptchaResultListener implements CaptchaVerifierActivity.CaptchaListener {
    public final int requestId;
    public final CaptchaAwareApi api;
    public final JsonCallback callback;

    public CaptchaResultListener(CaptchaAwareApi api, JsonCallback callback, int requestId) {
        this.api = api;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(String token) {
        if (callback != null) {
            callback.onCaptchaSolved(token);
        }
    }

    @Override
    public void onCancelled() {
        ApiException e = ApiError.captchaCancelled.toResult();
        if (callback != null) {
            callback.onFailure(requestId, e);
        }

        // handleError runs even when callback is null, so the api sees each captcha cancellation.
        api.handleError(e);
    }

    @Override
    public void onError() {
        ApiException e = ApiError.captchaError.toResult();
        if (callback != null) {
            callback.onFailure(requestId, e);
        }

        api.handleError(e);
    }
}
