package callback;

import app.api.model.ApiException;

/** Receives the parsed result of an API call, or its failure. */
public abstract class ApiCallback<T> {
    public ApiCallback() {
    }

    public ApiCallback(int kind) {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(ApiException e);
}
