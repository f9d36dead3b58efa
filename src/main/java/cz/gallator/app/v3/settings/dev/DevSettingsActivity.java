/*
 * Shows the developer settings layout and closes itself when a login succeeds. onCreate registers
 * finishListener with the login session observer, and onDestroy removes it so the observer stops
 * calling finish on a destroyed activity. Both steps are skipped when getSessionManager returns
 * null.
 */
package cz.gallator.app.v3.settings.dev;

import android.os.Bundle;

import app.api.model.UserInfo;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;
import cz.gallator.app.login.LoginSessionManager;

import listeners.Listener;
import listeners.NoOpListener;

import app.session3.LoginObserver;

public class DevSettingsActivity
        extends ActivityWithBackButton {

    public static final int NO_REQUEST = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_settings);

        LoginObserver loginObserver = LoginSessionManager.getSessionManager(this);
        if (loginObserver != null) {
            loginObserver.addListener(finishListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginObserver loginObserver = LoginSessionManager.getSessionManager(this);
        if (loginObserver != null) {
            loginObserver.removeListener(finishListener);
        }
    }

    /**
     * Only onSuccess is overridden; any other callbacks are inherited from NoOpListener unchanged.
     */
    public final Listener finishListener =
            new NoOpListener() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    finish();
                }
            };
}
