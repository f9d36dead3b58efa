package cz.gallator.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import app.http.BaseRequest;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;

import auth.Credentials;

import app.session.AppConfig;

import app.log.Logger;

import org.json.JSONObject;

import api.LoginTokenCallback;
import api.LoginApi;
import api.ContextApi;

import analytics.Analytics;

import tracking.AnalyticsListener;

import text.StringUtils;

import callbacks.LoginCallback;

public class LoginFormActivity extends ActivityWithBackButton {

    public static final int DEFAULT_RESULT = 0;

    public WebView webView;
    public View progressView;
    /**
     * Set when the login request succeeds: first holds the username, second holds the login page
     * URL.
     */
    public Credentials loginConfig;
    /**
     * True once the login page finished loading. It is reset before each load or reload, so the
     * progress view can hide again.
     */
    public boolean pageReady;
    /**
     * Stops a repeated success redirect from starting a second session request, and makes onStop
     * wipe web data.
     */
    public boolean loginSucceeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_form);
        webView = findViewById(R.id.web_view);
        progressView = findViewById(R.id.progress);
        // The web view stays hidden until the login page reports that it has finished.
        showProgress(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(AppConfig.getUserAgent());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the login page's own URL reveals the web view, and only once per load.
                if (url != null && url.equals(loginConfig.second) && !pageReady) {
                    pageReady = true;
                    webView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from trying to load the custom scheme.
                if ("cloudapp://login-success".equals(url) && !loginSucceeded) {
                    loginSucceeded = true;
                    String username = loginConfig.first;
                    showProgress(true);
                    LoginSessionManager.getSessionManager(LoginFormActivity.this).user = new UserInfo(username);
                    ContextApi contextApi = ContextApi.fromContext(LoginFormActivity.this);
                    contextApi.sessionApi.requestSession(new LoginFormSessionCallback(LoginFormActivity.this));
                    return true;
                }
                if ("cloudapp://login-error".equals(url)) {
                    // The callback is taken from the intent, which stays readable after finish,
                    // and onFailure gets null as its error.
                    LoginFormActivity.this.finish();
                    LoginFormCallback callback = takeCallback();
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    return true;
                }
                // Any other URL loads normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ContextApi contextApi = ContextApi.fromContext(this);
        LoginApi loginApi = contextApi.loginApi;

        BaseRequest request = loginApi.createRequest("auth_login_request", new LoginTokenCallback(loginApi, new LoginCallback() {


            @Override
            public void onSuccess(Credentials result) {
                loginConfig = result;
                // Reset so onPageFinished reveals the newly loaded page.
                pageReady = false;
                webView.loadUrl(loginConfig.second);
            }
        }));
        // The body carries the two redirect URLs that the web client intercepts.
        request.method = "POST";
        JSONObject body = new JSONObject();
        try {
            body.putOpt("success_url", "cloudapp://login-success");
            body.putOpt("error_url", "cloudapp://login-error");
        } catch (Exception e) {
            Logger.logException(e);
        }
        request.setBody(body);
        request.executeAsync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_form, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes any callback that was never used, so the pending map does not keep it after the
        // form closes. The returned value is ignored.
        takeCallback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult = super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            showProgress(true);
            // Cleared so the reloaded page shows the web view again when it finishes.
            pageReady = false;
            webView.reload();
        }
        return superResult;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics analytics = Analytics.getInstance();
        for (AnalyticsListener listener : analytics.listeners) {
            try {
                String type = "login";
                listener.onScreen(this, StringUtils.isEmpty(type) ? "other" : type);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * INVISIBLE keeps both views in the layout while hiding one of them.
     */
    public final void showProgress(boolean show) {
        webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only after a success, so the web login session is not kept in the WebView's cookies.
        if (loginSucceeded) {
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }

    // Removes and returns the callback registered for this form, if any.
    public final LoginFormCallback takeCallback() {
        Intent intent = getIntent();
        // -1 is the default when no callback_hashcode extra was passed.
        int callbackHash = intent.getIntExtra("callback_hashcode", -1);
        if (callbackHash == -1) {
            return null;
        }
        LoginApi loginApi = ContextApi.fromContext(this).loginApi;
        // remove returns null once the entry is gone, so a second call for the same form gets
        // null.
        return loginApi.pendingCallbacks.remove(Integer.valueOf(callbackHash));
    }

    /**
     * onFailure may receive null, as on the login-error redirect.
     */
    public interface LoginFormCallback {

        void onFailure(ApiException apiEx);

        void onSuccess(UserInfo userInfo);

    }

}
