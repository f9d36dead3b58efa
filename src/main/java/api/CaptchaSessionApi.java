/*
 * An API client that holds a map of captcha listeners keyed by string; TreeMap keeps the keys in
 * sorted order.
 */
package api;

import cz.gallator.app.network.captcha.CaptchaVerifierActivity;

import java.util.Map;
import java.util.TreeMap;

public class CaptchaSessionApi extends BaseApi {
    public final Map<String, CaptchaVerifierActivity.CaptchaListener> pendingCaptchas = new TreeMap<>();

    public CaptchaSessionApi(ApiConfig apiConfig) {
        super(apiConfig);
    }
}
