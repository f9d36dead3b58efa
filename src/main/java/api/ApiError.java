/*
 * Defines API errors identified by an HTTP-style code plus a finer subCode, with shared constants
 * for known cases. matches compares both numbers and ignores the message, and toResult converts an
 * error into the ApiException that callbacks receive.
 */
package api;

import app.api.model.ApiException;

import java.util.Locale;

public class ApiError extends BaseApiError {
    public static final ApiError forbiddenDownloadType = new ApiError("The user cannot use this download type for the file.", 403, 10001);
    public static final ApiError folderNotFound = new ApiError("Folder not found for this slug.", 404, 30001);
    public static final ApiError userNotFound = new ApiError("We couldn't find the requested user.", 404, 40001);
    public static final ApiError captchaRequired = new ApiError("Captcha validation required.", 401, 120101);
    /**
     * Both captcha constants use code 0, so they are told apart from server errors only by
     * subCode.
     */
    public static final ApiError captchaCancelled = new ApiError("Captcha cancelled", 0, 610);
    public static final ApiError captchaError = new ApiError("Captcha error", 0, 611);

    public int subCode;

    public ApiError() {
        super();
    }

    public ApiError(String msg, int code, int subCode) {
        super(msg, code);
        this.subCode = subCode;
    }

    /**
     * A null argument gives false instead of an exception.
     */
    public boolean matches(ApiError e) {
        return e != null && e.code == code && e.subCode == subCode;
    }

    public ApiException toResult() {
        return new ApiException(message, code, subCode);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "ApiError Code: %d, Error: %d, Message: %s", code, subCode, message);
    }
}
