package app.callback;

import app.api.model.ApiException;
import app.response.ResponseListener;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/**
 * Receives what an HTTP request gives: the body (or the redirect's Location) with the status, or
 * an error code with the parsed error.
 */
public interface RequestCallback extends ResponseListener {
    default void onRequestStarted(HttpRequestBase request) {
    }

    default void onResponse(HttpRequestBase request, Object payload, int statusCode, HttpResponse response) {
    }

    default void onError(int code, ApiException error) {
    }
}
