/*
 * Adapts the request layer's callbacks to a JSON callback: the password header is added when a
 * request starts, text replies are parsed before success is passed on, and transport errors are
 * forwarded unchanged.
 */
package api;

import app.api.model.ApiException;
import app.callback.RequestCallback;

import callbacks.JsonCallback;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Turns a request's text reply into JSON (an object or an array; an empty reply gives null) for a
 * JSON callback; a reply that does not parse fails with code -1.
 */
public class JsonArrayCallback implements RequestCallback {
    public final BaseApi api;
    public final JsonCallback callback;

    public JsonArrayCallback(BaseApi api, JsonCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    public void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response) {
        callback.onSuccess(request, json, responseCode, response);
    }

    public void onFailure(int responseCode, Object error) {
        callback.onFailure(responseCode, error);
    }

    @Override
    public void onRequestStarted(HttpRequestBase request) {
        callback.addPasswordHeader(request);
    }

    @Override
    public void onResponse(HttpRequestBase request, Object payload, int statusCode, HttpResponse response) {
        Object json = null;
        // A null reply or one of only whitespace skips parsing and succeeds with null json.
        if (payload != null && payload.toString().trim().length() > 0) {
            try {
                json = new JSONTokener(payload.toString()).nextValue();
            } catch (JSONException e) {
                // The early return keeps a reply that fails to parse from also reaching onSuccess;
                // the failure carries code -1 rather than the HTTP status.
                onFailure(-1, ApiException.fromCode(-1));
                return;
            }
        }
        onSuccess(request, json, statusCode, response);
    }

    @Override
    public void onError(int code, ApiException error) {
        onFailure(code, error);
    }
}
