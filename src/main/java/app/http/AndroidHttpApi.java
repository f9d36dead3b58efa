/*
 * Supplies the Android side of the request pipeline: where result notifiers run, which HTTP client
 * each request uses, where the user token comes from, and what happens when the server rejects the
 * session. processRequest in the base class calls these hooks from its worker thread. Notifiers
 * then go through postRunnable, which by default hands them to the main thread.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.session3.LoginObserver;
import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.callback.RequestCallback;
import listeners.Listener;
import app.log.Logger;
import app.session.AppConfig;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.SystemDefaultRoutePlanner;

import java.net.ProxySelector;

import cz.gallator.app.login.LoginSessionManager;

public class AndroidHttpApi extends BaseRequest {

    public final Context appContext;
    public final Handler mainHandler;

    /**
     * When false, notifiers run on the request's worker thread, so callbacks must not touch views.
     */
    public boolean postToMainThread = true;

    @Override
    public void postRunnable(Runnable runnable) {
        if (postToMainThread) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Both attempts build a client with the redirect strategy that honours followRedirects and the
     * configured user agent. Only the condition for adding the system proxy route planner differs:
     * the first attempt checks isSslValidationDisabled, and the fallback, reached after any
     * exception, checks isDevModeEnabled. A new client is built on each call, and processRequest
     * closes it.
     */
    @Override
    public CloseableHttpClient createClient() {
        CloseableHttpClient client;
        try {
            HttpClientBuilder builder = HttpClientBuilder.create();
            builder.setRedirectStrategy(new ConditionalRedirectStrategy());
            builder.setUserAgent(AppConfig.getUserAgent());
            if (AppConfig.isSslValidationDisabled(appContext)) {
                builder.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
            }

            client = builder.build();
        } catch (Exception ignored) {
            Logger.error("CloudShare", "failed to create fake SSL client");
            ignored.printStackTrace();

            HttpClientBuilder builder = HttpClientBuilder.create();
            builder.setRedirectStrategy(new ConditionalRedirectStrategy());
            builder.setUserAgent(AppConfig.getUserAgent());
            if (AppConfig.isDevModeEnabled()) {
                builder.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
            }
            client = builder.build();
        }
        return client;
    }

    @Override
    public UserInfo getSession() {

        LoginObserver sessionManager = LoginSessionManager.getSessionManager(appContext);
        // processRequest uses this user's name as the X-User-Token value; a null result means no
        // token header is sent.
        return (sessionManager != null) ? sessionManager.user : null;
    }

    @Override
    public void onSessionInvalid(boolean sessionRefreshed, final int statusCode, String url) {
        Logger.debug("CloudShare", "User session not valid - HTTP: " + statusCode + " - " + url);
        Logger.error("CloudShare", "User session not valid - HTTP: " + statusCode + " - " + url);

        // resend the request only when the flag is set - otherwise the user is signed out
        if (sessionRefreshed) {
            // FailureNotifier code 6 falls to its default branch, which calls processRequest again
            // on this new thread rather than on the main thread.
            new Thread(new FailureNotifier(this, 6)).start();
        } else {
            if (appContext != null) {
                // The caller hears back only after logout completes, through a kind-0
                // ResponseNotifier with a null body, so it gets onError with the original status.
                // Nothing is delivered when appContext is null or when logout ends in onError.
                LoginSessionManager.getSessionManager(appContext).logout(appContext, new Listener() {
                    @Override
                    public void onComplete(boolean success) {
                        postRunnable(new ResponseNotifier(AndroidHttpApi.this, statusCode, null, 0));
                    }

                    @Override
                    public void onError(ApiException apiError) {
                        // ignored
                    }

                    @Override
                    public void onSuccess(UserInfo data) {
                        // ignored
                    }
                }, true);
            }
        }
    }

    public AndroidHttpApi(String url, Context context, RequestCallback callback) {
        super(url, callback);

        this.appContext = context;
        // Bound to the main looper, so posted notifiers reach the main thread whichever thread
        // built the request.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
}
