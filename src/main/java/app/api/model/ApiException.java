/*
 * Turns an API error body into an exception. parse reads the message, the code and the error
 * sub-code from a JSON object, collects per-field errors from its context object and keeps its
 * data object. A body that is not a JSON object is kept whole in rawBody. buildMessage flattens an
 * exception into display text, preferring field errors over the top-level message, and toString
 * appends the raw body. fromCode and create build exceptions locally with a sub-code of 0.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiError;
import api.BaseApiError;
import app.log.Logger;
import text.StringUtils;

public class ApiException extends ApiError {

	public static final int DEFAULT_CODE = 0;

	public Map<String, List<BaseApiError>> fieldErrors;

	public JSONObject data;

	public String rawBody;

	/**
	 * Returns null for an empty body. Any exception while building the JSONObject, such as for a
	 * JSON array or plain text, falls to the catch and yields a bare exception that holds the
	 * body.
	 */
	public static ApiException parse(String body) {
		if (StringUtils.isEmpty(body)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);

			// Missing keys give an empty message and 0 for both code and sub-code, since optInt
			// defaults to 0.
			ApiException ex = new ApiException(json.optString("message", ""), json.optInt("code"), json.optInt("error"));
			ex.parseFieldErrors(json.optJSONObject("context"));
			ex.data = json.optJSONObject("data");

			return ex;
		} catch (Exception e) {
			// body is not JSON, keep it as it came
			ApiException ex = new ApiException();
			ex.rawBody = body;
			return ex;
		}
	}

	/**
	 * Field errors win whenever the map is non-empty. Each message ends with a newline, so errors
	 * "A" and "B" give "A\nB\n", which is cut to "A\nB". Only an empty or null map falls back to
	 * the top-level message; a map holding only empty lists builds nothing, so defaultMsg is
	 * returned.
	 */
	public static String buildMessage(ApiException exception, String defaultMsg) {
		StringBuilder builder = new StringBuilder();

		if (exception != null) {

			if (exception.fieldErrors != null && exception.fieldErrors.size() > 0) {
				for (List<BaseApiError> fieldErrors : exception.fieldErrors.values()) {
					if (fieldErrors != null && fieldErrors.size() > 0) {
						for (BaseApiError error : fieldErrors) {
							if (error != null) {
								builder.append(error.message).append("\n");
							}
						}
					}
				}
			} else {
				String msg = exception.message;
				if (!StringUtils.isEmpty(msg)) {
					builder.append(msg).append("\n");
				}
			}
		}

		String message = builder.toString();
		if (!StringUtils.isEmpty(message)) {
			defaultMsg = message;
		}
		// This also trims a trailing newline from a defaultMsg the caller passed in.
		if (!StringUtils.isEmpty(defaultMsg) && defaultMsg.endsWith("\n")) {
			defaultMsg = defaultMsg.substring(0, defaultMsg.length() - 1);
		}

		return defaultMsg;
	}

	public ApiException() {
	}

	public ApiException(String message, int code, int subCode) {
		super(message, code, subCode);
	}

	public static ApiException fromCode(int code) {
		return create(code, null);
	}

	public static ApiException create(int code, String message) {
		return new ApiException(message, code, 0);
	}

	/**
	 * Returns the data object's captcha_token only when captchaRequired matches this exception and
	 * data is present; a missing key gives an empty string, not null.
	 */
	public String getCaptchaToken() {
		if (captchaRequired.matches(this) && data != null) {
			return data.optString("captcha_token");
		}
		return null;
	}

	/**
	 * A null argument leaves fieldErrors as it was; any other argument replaces the map. Fields
	 * whose value is not an array are skipped and non-object array entries are dropped, but a
	 * field with no object entries still maps to an empty list. An exception is logged, and the
	 * entries filled before it are kept.
	 */
	public final void parseFieldErrors(JSONObject jsonErrors) {
		if (jsonErrors == null) {
			return;
		}
		// LinkedHashMap keeps fields in the order the keys are iterated, which is the order in
		// which buildMessage prints them.
		fieldErrors = new LinkedHashMap<>();
		try {
			Iterator<String> iterator = jsonErrors.keys();
			while (iterator.hasNext()) {
				String field = iterator.next();
				JSONArray jsonFieldErrors = jsonErrors.optJSONArray(field);
				if (jsonFieldErrors != null) {
					List<BaseApiError> errors = new ArrayList<>();
					for (int i = 0; i < jsonFieldErrors.length(); i++) {
						JSONObject jsonError = jsonFieldErrors.optJSONObject(i);
						if (jsonError != null) {
							BaseApiError error = new BaseApiError(jsonError);
							errors.add(error);
						}
					}

					fieldErrors.put(field, errors);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@Override
	public String toString() {
		String body = super.toString();
		if (!StringUtils.isEmpty(rawBody)) {
			return new StringBuilder(body).append("\n").append(rawBody).toString();
		}
		return body;
	}

}
