/*
 * Adapts a captcha-aware HTTP callback to a JsonCallback. A successful reply is passed on as a
 * JSON array. A failure whose ApiException carries a captcha token opens the captcha verifier
 * screen instead of reporting the error. Failures without a token, or with no exception object, go
 * straight to the wrapped callback's onFailure.
 */
package api;

import callbacks.CaptchaAwareCallback;
import callbacks.JsonCallback;
import app.api.model.ApiException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.gallator.app.network.captcha.CaptchaVerifierActivity;

import org.json.JSONArray;

/**
 * CaptchaResultHandler
 * Handles a Json array response and calls the callback accordingly.
 */
public class CaptchaResultHandler extends CaptchaAwareCallback {
	/**
	 * Supplies the Context used to launch the captcha screen, so it must be non-null whenever a
	 * failure carries a token.
	 */
	public final CaptchaAwareApi api;
	public final JsonCallback callback;

	@Override
	public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
		// The cast expects the success body to be parsed as a JSON array; any other body type
		// throws ClassCastException here.
		JSONArray json = (JSONArray) data;

		if (this.callback != null) {
			this.callback.onSuccess(request, json, responseCode, response);
		}
	}

	@Override
	public void onFailure(int responseCode, Object data) {
		ApiException apiException = (ApiException) data;
		String captchaToken = apiException != null ? apiException.getCaptchaToken() : null;

		if (captchaToken != null) {
			// Hands this handler and the original response code to the listener; on this path the
			// wrapped callback is not called.
			CaptchaVerifierActivity.launch(api.getContext(), captchaToken, new UploadCaptchaListener(this, responseCode));
		} else if (callback != null) {
			callback.onFailure(responseCode, apiException);
		}
	}

	public CaptchaResultHandler(CaptchaAwareApi api, JsonCallback callback) {
		super(0);
		this.api = api;
		this.callback = callback;
	}
}
