/*
 * Runs a captcha check in a WebView for a token and reports the outcome to a callback that start
 * stores in the ApiClient captcha callback map under that token. onCreate hides the web view
 * behind a progress view, asks the captcha API to start with success, cancel and error redirect
 * URLs, and watches page loads for those URLs. Each exit path (a redirect URL, the back button or
 * the menu item) removes the callback from the map before calling it, so each registered callback
 * fires at most once.
 */
package cz.gallator.app.network.api.captcha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityUT;

import shared.app.core.analytics.Analytics;
import shared.app.core.network.api.ApiClient;
import shared.app.core.network.api.data.CaptchaRedirects;
import shared.app.core.network.api.listener.CaptchaListener;

public class CaptchaVerifierActivity extends ActivityUT {

    public WebView webView;
    public View progressView;

    /**
     * true if the success url was shown at least once
     */
    public boolean succeeded = false;

    /**
     * true if webview's 'onPageFinished' was called with the correct URL
     */
    public boolean pageShown = false;

    /**
     * The key into the callback map, read from the intent extra that start sets.
     */
    public String captchaToken;

    /**
     * The web view is revealed only when a finished page's URL equals this value.
     */
    public String pageUrl;

    @Override
    public void onBackPressed() {
        // Cancel is reported after the default back handling; if a redirect already used the
        // callback, nothing is called.
        super.onBackPressed();
        CaptchaCallback callback = removeCallback(captchaToken);
        if (callback != null) callback.onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_verifier);

        webView = (WebView) findViewById(R.id.web_view);
        // Stays hidden, with the progress view showing, until the matching page finishes loading.
        webView.setVisibility(View.INVISIBLE);
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        captchaToken = getIntent().getStringExtra("captcha_token");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Loading correct page
                if (url != null && url.equals(pageUrl)) {
                    // pageShown limits the reveal to the first matching page finish.
                    if (!pageShown) {
                        pageShown = true;
                        webView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Captcha success
                if ("exampleapp://captcha-success".equals(url) && !succeeded) {

                    succeeded = true;
                    String token = captchaToken;
                    // The callback receives the same token that served as its map key.
                    CaptchaCallback callback = removeCallback(token);

                    if (callback != null) {
                        callback.onSuccess(token);
                    }

                    finish();
                    return true;
                }

                // Captcha error
                if ("exampleapp://captcha-error".equals(url)) {
                    CaptchaCallback callback = removeCallback(captchaToken);

                    if (callback != null) {
                        callback.onError();
                    }

                    finish();
                    return true;
                }

                // Captcha cancel
                if ("exampleapp://captcha-cancel".equals(url)) {
                    CaptchaCallback callback = removeCallback(captchaToken);

                    if (callback != null) {
                        callback.onCancel();
                    }

                    finish();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        ApiClient apiClient = ApiClient.getInstance(this);

        CaptchaRedirects captcha = new CaptchaRedirects();
        // shouldOverrideUrlLoading compares against these three strings, so a change here needs
        // the same change there.
        captcha.successUrl = "exampleapp://captcha-success";
        captcha.cancelUrl = "exampleapp://captcha-cancel";
        captcha.errorUrl = "exampleapp://captcha-error";

        // The listener overrides nothing, so the request's result is not handled here; the outcome
        // arrives through the redirect URLs.
        apiClient.captcha.requestCaptcha(captchaToken, captcha, new CaptchaListener() {
        });

        // Logged on every onCreate, including when the activity is recreated.
        Analytics.getInstance().logEvent(this, "captcha_needed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean defaultReturnValue = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_captcha_verifier, menu);
        // Returns the value from super instead of forcing true.
        return defaultReturnValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu item closes the screen and reports a cancel to the callback.
        if (item.getItemId() == R.id.clear_all_filters) {
            CaptchaCallback callback = removeCallback(captchaToken);
            if (callback != null) callback.onCancel();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback is stored before the activity launches so removeCallback can find it by token,
     * and FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it; a null context
     * returns without storing anything.
     */
    public static void start(Context context, String captochaToken, CaptchaCallback callback) {
        if (context == null) return;

        ApiClient.getInstance(context).captcha.callbacks.put(captochaToken, callback);

        Intent intent = new Intent(context, CaptchaVerifierActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("captcha_token", captochaToken);
        context.startActivity(intent);
    }

    /**
     * Returns null when the token was never registered or was already removed, which every caller
     * checks before calling.
     */
    public final CaptchaCallback removeCallback(String token) {
        return ApiClient.getInstance(this).captcha.callbacks.remove(token);
    }

    public interface CaptchaCallback {
        void onError();

        void onSuccess(String token);

        void onCancel();
    }
}
