package callbacks;

import app.api.model.ApiException;

/**
 * Receives the HTTP status of a call that returns no data, or its failure.
 */
public interface StatusCallback {
    void onSuccess(int status);

    void onFailure(ApiException error);
}
