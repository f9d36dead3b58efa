/*
 * Finishes a sign-in request. On success it saves the session, announces the new user, then
 * reports success. On error it clears the manager's user and reports the error. The broadcast flag
 * decides whether registered listeners besides the direct one are told.
 */
package app.session3;

import android.content.Context;

import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.log.Logger;
import callback.ApiCallback;
import cz.gallator.app.login.LoginSessionManager;
import listeners.Listener;

public class SignInCallback extends ApiCallback<UserInfo> {
    public final LoginSessionManager loginManager;
    public final Context context;
    public final Listener listener;
    public final boolean broadcast;

    public SignInCallback(LoginSessionManager loginManager, Context context, Listener listener, boolean broadcast) {
        super(10);
        this.loginManager = loginManager;
        this.context = context;
        this.listener = listener;
        this.broadcast = broadcast;
    }

    /**
     * Pokud oběhne bez chyby, je user OK a je možné ho uložit
     * @param userInfo přihlášený uživatel
     */
    @Override
    public void onSuccess(UserInfo userInfo) {
        // The session is saved before any callback runs, and user-change callbacks fire before
        // success listeners.
        LoginSessionManager.saveSession(loginManager, context, userInfo);
        loginManager.notifyUserChanged(userInfo);
        loginManager.notifySuccess(listener, userInfo, broadcast);

        Logger.debug("FileHostClient", "User " + userInfo + " successfully signed in");
    }

    /**
     * Pokud nastala chyba, vyvolá chybove listenery
     * @param e the exception
     */
    @Override
    public void onError(ApiException e) {
        // The user is cleared before notifying, so error listeners never see the user from the
        // failed attempt.
        loginManager.user = null;
        loginManager.notifyError(e, listener, broadcast);
    }
}
