package callbacks;

import app.api.model.ApiException;
import auth.Credentials;

/** Receives the login request's token and page URL. */
public interface LoginCallback {
    void onSuccess(Credentials credentials);

    default void onFailure(ApiException e) {
    }
}
