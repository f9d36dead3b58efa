package callbacks;

import app.api.model.ApiException;

/**
 * Receives the parsed result of an API call with its status, or the failure (with whatever was
 * parsed, possibly null).
 */
public interface ResultCallback<T> {
    void onSuccess(T result, int status);

    void onFailure(T result, ApiException error);
}
