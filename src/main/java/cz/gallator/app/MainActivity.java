/*
 * Acts as the launcher screen and gates app startup. onCreate sets appManagerHandled before
 * calling the base class, so ActivityUT does not start the session. Instead, startup either shows
 * the AppLock unlock screen or asks for missing permissions. Both paths end in
 * onRequestPermissionsResult with request code 32, which starts SessionManager once permissions
 * are present or shows a refusal dialog. The Listener callbacks (onSuccess, onError, onComplete)
 * each close the screen after a 500 ms delay. onCreate also fires an asynchronous banner-config
 * request and logs an app-open event.
 */
package cz.gallator.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.AppLock;
import androidx.core.app.ActivityCompat;
import api.JsonArrayCallback;
import app.banner.BannerConfigCallback;
import app.banner.BannerManager;
import app.http.BaseRequest;
import app.http.JsonApiRequest;
import devsettings.ServerConfig;

import app.account.AccountStore;

import analytics.Analytics;

import app.session3.LoginObserver;

import callbacks.IntentRouter;

import cz.gallator.app.activities.ActivityUT;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;

import listeners.Listener;

import app.log.Logger;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import permissions.PermissionManager;

import app.session.AppConfig;
import app.session.ExitClickListener;
import app.session.SessionManager;

import settings.AppSettings;

import app.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends ActivityUT implements Listener {
    public boolean redirectFinished = false;
    public Handler mainHandler;

    /**
     * PermissionManager.getInstance must return non-null, or requireNonNull throws. The missing
     * list it leaves in PermissionManager.missingPermissions decides between a system prompt and a
     * direct callback.
     */
    public final void requestAppPermissions() {
        Objects.requireNonNull(PermissionManager.getInstance(this));
        ArrayList missingPermissions = (ArrayList) PermissionManager.missingPermissions;
        if (missingPermissions.isEmpty()) {
            // already have everything, so nothing to ask for
            if (Build.VERSION.SDK_INT >= 23) {
                // With nothing missing, the result handler is called directly with code 32 and
                // empty arrays, so startup continues through the same path as after a real prompt.
                onRequestPermissionsResult(32, new String[0], new int[0]);
            } else if (this instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) this).onRequestPermissionsResult(32, new String[0], new int[0]);
            }
        } else {
            // Code 32 must match the case in onRequestPermissionsResult; any other code would be
            // ignored there.
            ActivityCompat.requestPermissions(this, (String[]) missingPermissions.toArray(new String[0]), 32);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 408 marks a return from the unlock screen started during onCreate; other
        // codes are ignored here.
        boolean isFromInject = requestCode == AppLock.REQUEST_CODE;
        AppLock bm = AppLock.get(this);
        // On a successful unlock, startup continues with permissions. On any other result the
        // activity finishes, so backing out of the unlock screen closes the app screen. Nothing
        // happens if AppLock.get returns null.
        if (bm != null && isFromInject) {
            if (resultCode == Activity.RESULT_OK)
                requestAppPermissions();
            else
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String cdnServerUrl = AppConfig.apiServerUrl;

        // The night-mode default is applied before super.onCreate and setContentView, so the
        // layout inflates with the forced dark theme.
        if (PrefsUtils.getBoolean(this, "Gallator_darkModeForced", false)) {
            // force dark mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        AppSettings appSettings = AppSettings.getInstance();
        Objects.requireNonNull(appSettings);
        appSettings.appVisible = true;

        Intent intent = getIntent();

        try {
            // A launcher intent arriving at an activity that is not the task root means the app is
            // already running underneath, so this copy finishes. redirectFinished keeps this check
            // and the deep-link check below from both calling finish.
            if (!isTaskRoot()
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intent.getAction() != null
                    && intent.getAction().equals(Intent.ACTION_MAIN)
                    && !redirectFinished) {
                redirectFinished = true;
                finish();
                appManagerHandled = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        IntentRouter deepLinkRouter = IntentRouter.from(this);
        // handleIntent is evaluated before redirectFinished, so the router still receives the
        // intent even when the launcher check above already finished the activity.
        if (deepLinkRouter != null && deepLinkRouter.handleIntent(this, intent) && !redirectFinished) {
            redirectFinished = true;
            finish();
            appManagerHandled = true;
        }

        // Both branches set appManagerHandled before super.onCreate, so ActivityUT never starts
        // SessionManager from here; it starts only after the permission check passes.
        boolean showInject = false;
        AppLock bm = AppLock.get(this);
        if (bm != null && bm.isEnabled(this)) {
            appManagerHandled = true;
            showInject = true;
        } else {
            appManagerHandled = true;
            requestAppPermissions();
        }

        // Created before any Listener callback can arrive; finishDelayed falls back to an
        // immediate finish while this is still null.
        mainHandler = new Handler(Looper.getMainLooper());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When showUnlockScreen(this) reports false, permissions are requested right away instead
        // of waiting for onActivityResult.
        if (showInject && !bm.showUnlockScreen(this)) {
            requestAppPermissions();
        }

        // Counts taps on the logo; on each third tap the count resets to zero and AccountStore's
        // account list is fetched.
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            int clicks = 0;

            @Override
            public void onClick(View v) {
                clicks++;
                if (clicks >= 3) {
                    clicks = 0;
                    Context context = v.getContext();
                    AccountStore mgr = AccountStore.getInstance(context);
                    if (mgr == null)
                        return;
                    ((ArrayList) mgr.listAccounts(context)).size();
                }
            }
        });

        // The banner's config, from the static content URL (the dev settings' preset, else production's).
        BaseRequest bannerConfigRequest = new JsonApiRequest(PrefsUtils.getString(this, "Gallator_BBAds", ServerConfig.getInstance().bbAdsUrl),
                this, new JsonArrayCallback(null, new BannerConfigCallback(BannerManager.fromContext(this))));
        bannerConfigRequest.appendSlash = false;
        bannerConfigRequest.startThread();

        // Logged on every onCreate, including one that has already called finish above.
        Analytics.getInstance().logEvent(this, "app_opened");
    }

    @Override
    public void onError(ApiException e) {
        finishDelayed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later intents delivered to this instance are routed, but unlike onCreate they never
        // finish the activity.
        IntentRouter deepLinkRouter = IntentRouter.from(this);
        if (deepLinkRouter != null)
            deepLinkRouter.handleIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the login observer only when LoginSessionManager
        // returns one for this activity.
        LoginObserver sessionManager = LoginSessionManager.getSessionManager(MainActivity.this);
        if (sessionManager != null)
            sessionManager.onPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginObserver sessionManager = LoginSessionManager.getSessionManager(MainActivity.this);
        if (sessionManager != null)
            sessionManager.onResumed(this);
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        finishDelayed();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 32 is handled; any other code just passes through super.
        switch (requestCode) {
            case 32: {
                final PermissionManager permMgr = PermissionManager.getInstance(this);
                // Permissions are re-checked through PermissionManager instead of reading
                // grantResults, which is why the direct call with empty arrays works the same as a
                // real result.
                if (permMgr.hasPermissions(this)) {
                    // permission was granted, yay!
                    final SessionManager appManager = SessionManager.getInstance(this);
                    if (appManager != null)
                        appManager.start(this);
                } else {
                    // permission denied
                    DialogUtils.showDialogRes(this,
                            R.string.permissions_not_granted, R.string.no_thanks, new ExitClickListener(this, 0),
                            R.string.allow_permissions, new ExitClickListener(this, 1));
                }
            }
        }
    }

    /**
     * Defers finish by 500 ms on the main looper; if the handler does not exist yet, the activity
     * finishes at once.
     */
    public final void finishDelayed() {
        if (mainHandler == null)
            finish();
        else
            mainHandler.postDelayed(this::finish, 500L);
    }

    @Override
    public void onComplete(boolean hasExpiredLogin) {
        finishDelayed();
    }
}
