package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.account.AccountStore;
import app.api.model.ApiException;
import app.api.model.UserInfo;
import api.ContextApi;
import callback.ApiCallback;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.MainActivity;
import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.login.LoginFormActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import listeners.Listener;
import update.VersionResponseHandler;

/**
 * Makes sure an activity runs with a signed-in user: restores the saved account into the login
 * session, or sends the user to the login screen. The launcher then goes on to the home screen,
 * which checks for an update.
 * An activity that is a Listener gets the result.
 */
public class SessionManager {

    public static SessionManager getInstance(Context context) {
        GallatorApplication app = GallatorApplication.getApp(context);
        return app == null ? null : app.appManager;
    }

    public void start(Activity activity) {
        // the login screens are where a session comes from: nothing to check there
        if (activity == null || activity instanceof LoginActivity || activity instanceof LoginFormActivity) {
            return;
        }
        Listener listener = activity instanceof Listener ? (Listener) activity : null;
        LoginSessionManager sessions = LoginSessionManager.getSessionManager(activity);
        if (sessions != null && sessions.user == null) {
            AccountStore accounts = AccountStore.getInstance(activity);
            UserInfo saved = accounts == null ? null : accounts.getDefaultAccount(activity);
            if (saved != null) {
                LoginSessionManager.saveSession(sessions, activity, saved);
                // the saved account keeps no root folder: v1/me fills the user in before home lists it
                ContextApi.fromContext(activity).userService.fetchCurrentUser(new ApiCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        open(activity, listener, sessions.user);
                    }

                    @Override
                    public void onError(ApiException e) {
                        open(activity, listener, sessions.user);
                    }
                });
                return;
            }
        }
        open(activity, listener, sessions == null ? null : sessions.user);
    }

    private void open(Activity activity, Listener listener, UserInfo user) {
        if (user == null) {
            LoginActivity.startLoginIfNeeded(activity);
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }
        // a launcher that closes itself (a link it routed, a copy over the running task) opens nothing
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            openMainScreen(activity);
        } else if (activity instanceof HomepageActivityV3) {
            checkForUpdate(activity);
        }
        if (listener != null) {
            listener.onSuccess(user);
        }
    }

    /** Opens the home screen (my files). */
    public void openMainScreen(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HomepageActivityV3.class));
        }
    }

    /** Asks the server for the app's current version; the update handler offers a newer one on the screen. */
    public void checkForUpdate(Activity activity) {
        ContextApi.fromContext(activity).userService.createRequest("version_url",
                new VersionResponseHandler(GallatorApplication.getApp(activity).eventTracker, activity, null)).executeAsync();
    }
}
