/*
 * Hosts either the intro fragment (DalneLioFragment) or the login form fragment and reacts to
 * login results from the app's shared LoginSessionManager. On create it saves a first-session
 * timestamp if none is stored, and picks the intro fragment while the first-session flag (default
 * true) is set. It registers as a listener in onCreate and unregisters in onDestroy. On success it
 * either returns the account as a result or opens the main screen, then finishes. The static
 * inForeground flag, set in onResume and cleared in onPause, lets startLoginIfNeeded avoid
 * launching a second login screen.
 */
package cz.gallator.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.biometric.DismissClickListener;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import cz.gallator.app.R;
import cz.gallator.app.activities.AppCompatActivityUT;
import app.session.AppConfig;
import app.session.SessionManager;
import app.ui.DialogUtils;
import cz.gallator.app.utils.prefs.PrefsUtils;

import app.login.LoginFormFragment;
import app.login.DalneLioFragment;

import listeners.Listener;

import app.log.Logger;

import analytics.Analytics;

import tracking.AnalyticsListener;

import app.session3.LoginObserver;

import text.StringUtils;

public class LoginActivity extends AppCompatActivityUT implements Listener {

    /**
     * Static so startLoginIfNeeded can read it without an instance.
     */
    public static boolean inForeground;
    /**
     * When set before a resume, the next onResume wipes web storage and cookies once and shows the
     * after-registration hint.
     */
    public boolean clearDataOnResume;
    public boolean startedForResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        String apiServerUrl = AppConfig.apiServerUrl;

        boolean isFirstSession = PrefsUtils.getBoolean(this, "Gallator_isFirstSession", true);
        long firstSessionTimestamp = (long) PrefsUtils.getFloat(this, "Gallator_firstSessionTimestamp", 0.0F);
        long now = System.currentTimeMillis();

        // Written only when missing or non-positive, so the time of the first launch survives
        // later launches.
        if (firstSessionTimestamp <= 0L) {
            PrefsUtils.put(this, "Gallator_firstSessionTimestamp", now);
        }


        Intent intent = getIntent();
        // Callers that want the account back as an activity result set this extra instead of
        // letting home open.
        startedForResult = intent.getBooleanExtra("activity_started_for_result", false);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, isFirstSession ? new DalneLioFragment() : new LoginFormFragment());


        fragmentTransaction.commit();

        // Registering here gives this screen the manager's login callbacks, and the matching
        // removal in onDestroy keeps the manager from holding a finished activity.
        LoginObserver loginSessionManager = LoginSessionManager.getSessionManager(this);

        if (loginSessionManager != null) {
            loginSessionManager.addListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;

        if (clearDataOnResume) {
            clearDataOnResume = false;
            // Clears all WebView storage and cookies, and the flush writes the cookie removal to
            // storage.
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            DialogUtils.showMessageRes(this, R.string.after_registration_hint, DismissClickListener.o);
        }

        Analytics analytics = Analytics.getInstance();
        // Each listener call has its own try, so one listener that throws does not stop the
        // others.
        for (AnalyticsListener listener : analytics.listeners) {
            try {
                String type = "intro";
                listener.onScreen(this, StringUtils.isEmpty(type) ? "other" : type);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Returns true after starting the login screen and finishing the caller. Returns false for a
     * null activity, or while a login screen is in front.
     */
    public static boolean startLoginIfNeeded(Activity activity) {
        if (activity != null) {

            if (!inForeground) {
                Intent intent = new Intent(activity,LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onError(ApiException ex) {



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginObserver loginSessionManager = LoginSessionManager.getSessionManager(this);
        if (loginSessionManager != null) {
            loginSessionManager.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so another screen may start a fresh login while this one is not in
        // front.
        inForeground = false;
    }

    @Override
    public void onComplete(boolean logout) {


    }

    @Override
    public void onSuccess(UserInfo result) {

        try {
            // A result is set only for callers that asked for one through the extra; otherwise
            // home follows the login screen. Either way the screen closes.
            if (startedForResult) {
                Intent data = new Intent();
                data.putExtra("requested_account", result);
                setResult(Activity.RESULT_OK, data);
            } else if (!isFinishing()) {
                SessionManager.getInstance(this).openMainScreen(this);
            }
            finish();
        } catch (Exception e) {
            // A failure while setting the result or opening home is logged, and the screen may
            // stay open.
            Logger.logException(e);
        }
    }

}
