/*
 * Holds an error message and numeric code, built directly or from a JSON object's message and code
 * fields.
 */
package api;

import org.json.JSONObject;

public class BaseApiError {

    public String message;
    public int code;

    public BaseApiError() {
        super();
    }

    public BaseApiError(String msg, int code) {
        this.message = (msg == null) ? "" : msg;
        this.code = code;
    }

    /**
     * A missing key falls back to the optString and optInt defaults, so absent fields do not
     * throw.
     */
    public BaseApiError(JSONObject json) {
        String message = json.optString("message");
        int code = json.optInt("code");

        this.message = (message == null) ? "" : message;
        this.code = code;

    }
}
