/*
 * Routes the three login-form taps by kind. Kind 0 opens the sign-up web page, kind 1 starts
 * sign-in through LoginSessionManager, and any other value opens the lost-password page.
 * LoginFormFragment creates one instance per button, with kinds 0, 1 and 2.
 */
package app.login;

import android.view.View;

import analytics.Analytics;
import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.web.WebViewActivity;

public final class LoginFormClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginFormFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LoginFormFragment fragment = this.fragment;
                int registerFlag = LoginFormFragment.ZERO_FLAG;
                LoginActivity loginActivity = (LoginActivity) fragment.getActivity();
                // Once the fragment is detached, getActivity returns null and the tap is silently
                // ignored.
                if (loginActivity != null) {
                    WebViewActivity.start(loginActivity, "https://files.example/registrace", false, true, null);
                    // The flag is set on LoginActivity right after the web page is launched; what
                    // it triggers lives in LoginActivity.
                    loginActivity.clearDataOnResume = true;
                    Analytics.getInstance().logEvent(loginActivity, "signup_started");
                    return;
                }
                return;
            case 1:
                LoginFormFragment signInFragment = this.fragment;
                int signInFlag = LoginFormFragment.ZERO_FLAG;
                // requireActivity throws IllegalStateException when the fragment is detached,
                // unlike the null check on the register path.
                LoginActivity signInActivity = (LoginActivity) signInFragment.requireActivity();
                // The fragment, which implements Listener, is handed to login. The last argument
                // is true only when the activity was not started for a result.
                LoginSessionManager.getSessionManager(signInActivity).login(signInActivity, signInFragment, !signInActivity.startedForResult);
                return;
            default:
                LoginFormFragment resetFragment = this.fragment;
                int resetFlag = LoginFormFragment.ZERO_FLAG;
                // The register path logs its event itself, whereas this path hands the name
                // lost_password_viewed to WebViewActivity.start.
                WebViewActivity.start(resetFragment.getActivity(), "https://files.example/lostpassword", false, true, "lost_password_viewed");
                return;
        }
    }

    public LoginFormClickListener(LoginFormFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
