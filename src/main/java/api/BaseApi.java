package api;

import android.content.Context;
import android.net.Uri;

import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.http.JsonApiRequest;
import app.log.Logger;

import callbacks.JsonCallback;

import cz.gallator.app.login.LoginSessionManager;

/**
 * Base of every API service: its context, the signed-in user and plain JSON requests.
 */
public abstract class BaseApi {
    public final ApiConfig config;

    public BaseApi(ApiConfig config) {
        this.config = config;
    }

    public Context getContext() {
        return config instanceof ContextApi ? ((ContextApi) config).context : null;
    }

    /** The signed-in user, or null. */
    public UserInfo getUser() {
        Context context = getContext();
        LoginSessionManager session = context == null ? null : LoginSessionManager.getSessionManager(context);
        return session == null ? null : session.user;
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    /** The user-scoped part of a path: the signed-in user's login. */
    public String getBaseUrl() {
        UserInfo user = getUser();
        return user == null ? "" : Uri.encode(user.login);
    }

    /** A request to an entry point whose JSON reply goes to the callback as it is. */
    public JsonApiRequest createRequest(String entry, JsonCallback callback) {
        return new JsonApiRequest(entry, getContext(), new JsonArrayCallback(this, callback));
    }

    public void handleError(ApiException error) {
        Logger.warn("CloudShare", "API call failed: " + error);
    }
}
