package callbacks;

import app.api.model.ApiException;

/** Receives a parsed list reply, or its failure. */
public interface ListCallback {
    void onResult(Object result);

    void onFailure(ApiException e);
}
