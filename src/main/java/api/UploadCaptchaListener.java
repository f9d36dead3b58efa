/*
 * Receives a captcha outcome on behalf of a CaptchaResultHandler, whose callback and api it reads
 * through outer. Cancelling or an error is reported as the matching ApiError constant to
 * outer.callback under the stored requestId, then to outer.api.handleError.
 */
package api;

import cz.gallator.app.network.captcha.CaptchaVerifierActivity;
import app.api.model.ApiException;

import java.util.Objects;

public class UploadCaptchaListener implements CaptchaVerifierActivity.CaptchaListener {
    public final CaptchaResultHandler outer;
    public final int requestId;

    public UploadCaptchaListener(CaptchaResultHandler captchaResultHandler, int requestId) {
        this.outer = captchaResultHandler;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(String token) {
        if (outer.callback != null) {
            Objects.requireNonNull(outer.callback);
        }
    }

    @Override
    public void onCancelled() {
        ApiException e = ApiError.captchaCancelled.toResult();
        if (outer.callback != null) {
            outer.callback.onFailure(requestId, e);
        }

        // handleError is reached even when no callback is set.
        outer.api.handleError(e);
    }

    @Override
    public void onError() {
        ApiException e = ApiError.captchaError.toResult();
        if (outer.callback != null) {
            outer.callback.onFailure(requestId, e);
        }

        outer.api.handleError(e);
    }
}
