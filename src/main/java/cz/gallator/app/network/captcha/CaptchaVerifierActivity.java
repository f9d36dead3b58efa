package cz.gallator.app.network.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import analytics.Analytics;

import api.CaptchaSessionApi;
import api.CaptchaUrlCallback;
import api.ContextApi;

import app.api.model.ApiException;
import callbacks.CaptchaUrlListener;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;

import app.http.BaseRequest;
import app.http.JsonApiRequest;

import app.log.Logger;

import org.json.JSONObject;

import app.session.AppConfig;

public class CaptchaVerifierActivity extends ActivityWithBackButton {

    public WebView webView;
    public View progressView;
    /**
     * Read from the "captcha_token" extra; it is both the map key for the listener and the request
     * path prefix.
     */
    public String captchaToken;
    /**
     * Set only by onCaptchaUrl, so only that exact page's load can reveal the WebView, not pages
     * loaded before it.
     */
    public String pageUrl;
    /**
     * Stops a repeated navigation to the success URL from reporting success twice.
     */
    public boolean successHandled = false;
    public boolean pageShown = false;

    /**
     * The listener must be in the map before the activity starts, because onCreate's callbacks
     * look it up by token; a null context does nothing and registers nothing.
     */
    public static void launch(Context context, String captchaToken, CaptchaListener captchaListener) {
        if (context == null)
            return;

        ContextApi contextApi = ContextApi.fromContext(context);
        CaptchaSessionApi captchaSession = contextApi.captchaSession;

        captchaSession.pendingCaptchas.put(captchaToken, captchaListener);

        Intent intent = new Intent(context, CaptchaVerifierActivity.class);
        // Needed because the caller's context may not be an activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("captcha_token", captchaToken);
        context.startActivity(intent);
    }

    /**
     * Returns null when no listener is stored for the token, including when another path has
     * already taken it.
     */
    @Nullable
    public final CaptchaListener removeListener(String captchaToken) {
        ContextApi contextApi = ContextApi.fromContext(this);
        CaptchaSessionApi captchaSession = contextApi.captchaSession;

        return captchaSession.pendingCaptchas.remove(captchaToken);
    }

    @Override
    public void onBackPressed() {
        // The superclass call closes the screen; the listener is then told the user cancelled.
        super.onBackPressed();

        CaptchaListener captchaListener = removeListener(captchaToken);
        if (captchaListener != null) {
            captchaListener.onCancelled();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captcha_verifier);

        webView = findViewById(R.id.web_view);
        // Kept invisible until onPageFinished sees pageUrl, so the user only sees the progress
        // view until then.
        webView.setVisibility(View.INVISIBLE);
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        Intent data = getIntent();
        captchaToken = data.getStringExtra("captcha_token");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(AppConfig.getWebViewUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Example: if the server page finishes at pageUrl, the WebView becomes visible
                // once; a later reload of the same URL changes nothing because pageShown is
                // already true.
                if (url != null && url.equals(pageUrl) && !pageShown) {
                    pageShown = true;

                    webView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from trying to load the custom-scheme URL
                // itself.
                if ("gallator://captcha-success".equals(url) && !successHandled) {
                    successHandled = true;

                    final String token = captchaToken;
                    CaptchaListener captchaListener = removeListener(token);
                    if (captchaListener != null) {
                        captchaListener.onSuccess(token);
                    }

                    finish();

                    return true;
                }

                if ("gallator://captcha-error".equals(url)) {
                    CaptchaListener captchaListener = removeListener(captchaToken);
                    if (captchaListener != null) {
                        captchaListener.onError();
                    }

                    finish();

                    return true;
                }

                // After finishing, this branch falls through to the default handling instead of
                // returning true.
                if ("gallator://captcha-cancel".equals(url)) {
                    CaptchaListener captchaListener = removeListener(captchaToken);
                    if (captchaListener != null) {
                        captchaListener.onCancelled();
                    }

                    finish();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ContextApi contextApi = ContextApi.fromContext(this);
        CaptchaSessionApi captchaSession = contextApi.captchaSession;
        // Copied into a local so the anonymous listener below can capture it.
        String token = captchaToken;
        CaptchaUrlListener urlListener = new CaptchaUrlListener() {
            @Override
            public void onCaptchaUrl(String url) {
                // Stored before loading so onPageFinished can match the URL it reports.
                pageUrl = url;
                webView.loadUrl(url);
            }

            @Override
            public void onFailure(ApiException e) {
                // A failed URL request ends the flow as an error and closes the screen.
                CaptchaListener captchaListener = removeListener(token);
                if (captchaListener != null) {
                    captchaListener.onError();
                }
                finish();
            }
        };

        // Ask the server for the captcha page, passing the URLs that report the result back
        BaseRequest request = captchaSession.createRequest("captcha_url", new CaptchaUrlCallback(captchaSession, urlListener));
        request.method = "POST";
        request.contentType = "application/json";
        // Example: token "abc" gives the request path "abc/url".
        request.setPath(String.format("%s/url", token));
        JSONObject body = new JSONObject();
        try {
            // The server page navigates to these URLs to report the result, which
            // shouldOverrideUrlLoading intercepts.
            body.putOpt("success_url", "gallator://captcha-success");
            body.putOpt("cancel_url", "gallator://captcha-cancel");
            body.putOpt("error_url", "gallator://captcha-error");
        } catch (Exception e) {
            Logger.logException(e);
        }
        request.setBody(body);
        request.refreshOnUnauthorized = false;
        request.executeAsync();

        // Logged on every onCreate, which also sends the request again if the activity is created
        // again.
        Analytics.getInstance().logEvent(this, "captcha_needed");
    }

    /**
     * Exactly one of these methods is called per token, taken from pendingCaptchas.
     */
    public interface CaptchaListener {
        void onSuccess(String captchaToken);

        void onCancelled();

        void onError();
    }
}
