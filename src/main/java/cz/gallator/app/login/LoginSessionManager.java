/*
 * Holds the app's current user, reached through GallatorApplication's loginManager, and runs login
 * and logout. login registers a LoginFormCallback in LoginApi.pendingCallbacks under its hash code
 * and starts LoginFormActivity with that code. The form later calls onSuccess or onFailure. On
 * success the account and default account key are saved, pending downloads are restored, and user
 * is set; then observers and the caller are notified. logout clears cookies in the way the API
 * level needs, the image memory cache, the auto-upload state and the user. It then reports
 * completion to the caller and to every other registered listener, and removes the stored account
 * only when autoStartLoginForm is true.
 */
package cz.gallator.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import cz.gallator.app.GallatorApplication;
import app.image.ImageLoaderHelper;
import app.account.AccountStore;
import cz.gallator.app.utils.prefs.Preferences;
import cz.gallator.app.utils.prefs.PrefsProvider;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadService;

import app.log.Logger;

import app.ui.FileSizeFormatter;

import api.LoginApi;
import api.ContextApi;

import listeners.Listener;

import app.session3.LoginObserver;

public class LoginSessionManager extends LoginObserver {

    /**
     * Starts the login form activity; its result is reported to the listener.
     */
    public void login(final Context context, final Listener listener, final boolean autoLogoutIfSessionFails) {

        // The anonymous callback holds context, listener and flag, and stays in the pending map
        // until the form takes it.
        final LoginFormActivity.LoginFormCallback ietListener = new LoginFormActivity.LoginFormCallback() {
            @Override
            public void onSuccess(UserInfo session) {
                LoginSessionManager.saveSession(LoginSessionManager.this, context, session);
                LoginSessionManager.this.notifyUserChanged(session);
                LoginSessionManager.this.notifySuccess(listener, session, autoLogoutIfSessionFails);
                Logger.log("CloudAPP", "User " + session + " successfully signed in");
            }

            @Override
            public void onFailure(ApiException ex) {
                LoginSessionManager.this.user = null;
                LoginSessionManager.this.notifyError(ex, listener, autoLogoutIfSessionFails);
            }
        };

        // With a null context, nothing is registered or started, and the listener is never
        // notified.
        if (context != null) {
            Intent loginIntent = new Intent(context, LoginFormActivity.class);
            // NEW_TASK lets a context that is not an activity start the form.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoginApi loginApi = ContextApi.fromContext(context).loginApi;
            // The form activity looks the callback up again by this hash code.
            int callbackHash = ietListener.hashCode();
            loginApi.pendingCallbacks.put(callbackHash, ietListener);
            loginIntent.putExtra("callback_hashcode", callbackHash);
            context.startActivity(loginIntent);
        }

    }

    /**
     * Static and given the manager explicitly; user is set last, after the account and download
     * steps.
     */
    public static void saveSession(cz.gallator.app.login.LoginSessionManager loginSessionManager, Context context, UserInfo sessionInfo) {
        AccountStore accountStore = AccountStore.getInstance(context);

        // Without an account store, the account and default key are skipped, but downloads are
        // still restored and user is still set.
        if (accountStore != null) {
            accountStore.saveAccount(context, sessionInfo);

            String userInfoUsername = sessionInfo.login;

            // A null login leaves the default account preference unchanged.
            if (context != null && userInfoUsername != null) {

                try {
                    Preferences prefs = PrefsProvider.getPreferences(context);
                    if (prefs != null) {
                        Preferences.Editor editor = prefs.edit();
                        String defaultAccountName = FileSizeFormatter.toKey(userInfoUsername);
                        editor.putString("default_account", defaultAccountName);
                        editor.commit();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }

            }
        }

        DownloadManager2 downloadManager2 = DownloadManager2.getInstance(context);
        if (downloadManager2 != null) {
            // The download service is bound only when restoring reports true.
            if (downloadManager2.restorePendingDownloads(context, sessionInfo, sessionInfo.userId)) {

                downloadManager2.bindToService(context);

            }
        }

        loginSessionManager.user = sessionInfo;
    }

    public static LoginSessionManager getSessionManager(Context context) {
        // A null context gives no manager, and callers check for null.
        if (context == null) {
            return null;
        }

        GallatorApplication app = GallatorApplication.getApp(context);
        return app.loginManager;
    }

    /**
     * Logout current user. If listener is there, it will receive a complete event
     */
    public void logout(final Context context, final Listener listener, final boolean autoStartLoginForm) {

        String[] args = FileSizeFormatter.units;

        try {
            // On API 22 and up, removeAllCookies and flush are used; older devices go through
            // CookieSyncManager with the older removal calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                Logger.log("CloudAPP", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookies(null);
                cookieManager.flush();


            } else {

                Logger.log("CloudAPP", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();

                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();


            }


        } catch (Exception e) {

            // Cookie errors are printed, and logout goes on.
            e.printStackTrace();
        }

        try {
            ImageLoaderHelper.getImageLoader(context).clearMemoryCache();
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The old user is kept locally so its account can be removed after the listeners have run.
        UserInfo sessionInfo = user;
        user = null;

        try {
            AutoUploadProvider.reset(context);
            AutoUploadService.AutoUploadConnection suc = AutoUploadService.AutoUploadConnection.fromContext(context);
            if (suc != null) {
                suc.unbind(context);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Example: with a user and autoStartLoginForm true, listeners get onComplete(false) and
        // the account is removed. With false, they get onComplete(true) and the account stays.
        // With no user, they get onComplete(true) either way.
        if (!autoStartLoginForm) {
            sessionInfo = null;
        }

        boolean logoutSucceeded = sessionInfo == null;

        if (listener != null) {
            listener.onComplete(logoutSucceeded);
        }

        // The caller's listener is skipped here so it is not told twice.
        for (Listener next : listeners) {
            if (next != null && next != listener) {
                next.onComplete(logoutSucceeded);
            }
        }


        AccountStore accountStore = AccountStore.getInstance(context);
        // Removal comes after every listener has been notified.
        if (sessionInfo != null && accountStore != null) {
            accountStore.removeAccount(context, sessionInfo);
        }

    }

}
