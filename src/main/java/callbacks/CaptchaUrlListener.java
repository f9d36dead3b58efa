package callbacks;

import app.api.model.ApiException;

/** Receives the captcha page's URL, or the failure to get it. */
public interface CaptchaUrlListener {
    void onCaptchaUrl(String url);

    void onFailure(ApiException e);
}
