/*
 * Generic in-app browser started through start or open. Its intent extras pick the URL, whether to
 * sign in, whether to rewrite the host by locale, and an analytics event. On top of the base
 * WebView setup it blocks links to configured hidden paths and can close itself when the site's
 * root page is reached. It keeps the back and forward buttons enabled only as far as the WebView
 * history allows.
 */
package cz.gallator.app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.session.AppConfig;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import cz.gallator.app.R;

import analytics.Analytics;

import text.StringUtils;

public class WebViewActivity extends AutologinWebViewActivity {
    public String eventId;
    /**
     * Read from the intent; isWebLoginRequired returns it, and it defaults to true.
     */
    public boolean autologin;
    /**
     * Only read from the intent. start never puts this extra, so activities launched through start
     * or open keep the false default.
     */
    public boolean closeOnHomepage;

    public ImageButton backButton, forwardButton;

    /**
     * Signs in and rewrites the host by locale, with no analytics event.
     */
    public static void open(Context context, String url) {
        start(context, url, true, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final String requestUrl = intent.getStringExtra("requestUrl");
        // These extras are read before super.onCreate, so the fields are already set when the
        // superclass code runs.
        autologin = intent.getBooleanExtra("autologin", true);
        eventId = intent.getStringExtra("eventId");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        boolean hostByCountry = intent.getBooleanExtra("hostByCountry", true);
        // A missing requestUrl closes the activity; the layout has already been set by then.
        if (requestUrl == null) {
            finish();
            return;
        }
        closeOnHomepage = intent.getBooleanExtra("closeOnHomepage", false);

        String finalUrl = requestUrl;
        // With hostByCountry false, the URL is used exactly as passed.
        if (hostByCountry)
            finalUrl = rewriteHostForCountry(requestUrl, getLocaleCountryCode());

        WebView webView = (WebView) findViewById(R.id.web_view);
        configureWebView(webView, finalUrl);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(v -> webView.goBack());

        forwardButton = (ImageButton) findViewById(R.id.forward);
        forwardButton.setOnClickListener(v -> webView.goForward());

        ImageButton reloadButton = (ImageButton) findViewById(R.id.reload);
        reloadButton.setOnClickListener(v -> webView.reload());

        // Must follow configureWebView, which sets the webView field that this method reads.
        updateNavButtons();
    }

    public static void start(Context context, String url, boolean autologin, boolean hostByCountry, String eventId) {
        if (context == null) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("requestUrl", url);
        intent.putExtra("autologin", autologin);
        intent.putExtra("hostByCountry", hostByCountry);
        intent.putExtra("eventId", eventId);
        context.startActivity(intent);
    }

    @Override
    public boolean handleUrlOverride(String url) {
        // Matching is by substring anywhere in the URL, query text included. A hit shows a dialog
        // and returns true, so the page is not loaded.
        for (String hiddenPath : AppConfig.hiddenPaths) {
            if (url.contains(hiddenPath)) {
                DialogUtils.showMessageResSafe(this,
                        R.string.unable_to_browse_to_url,
                        (dialog, which) -> {
                        });
                return true;
            }
        }

        if (handleHomepage(url)) return true;
        return false;
    }

    @Override
    public boolean isWebLoginRequired() {
        return autologin;
    }

    @Override
    public void hideSiteChrome(WebView view, String url) {
        super.hideSiteChrome(view, url);
        // Checked again after each load because the initial loadUrl does not go through
        // shouldOverrideUrlLoading, so a start URL at the root is caught only here.
        handleHomepage(url);
        updateNavButtons();
    }

    public final boolean handleHomepage(String url) {
        Uri uri = Uri.parse(url);
        if (closeOnHomepage && (StringUtils.isEmpty(uri.getPath()) || "/".equals(uri.getPath()))) {
            finish();
            return true;
        }
        return false;
    }

    public final void updateNavButtons() {
        FileSizeFormatter.setViewEnabled(webView.canGoBack(), backButton);
        FileSizeFormatter.setViewEnabled(webView.canGoForward(), forwardButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only the first, whenever an event id was passed.
        if (!StringUtils.isEmpty(eventId)) {
            Analytics.getInstance().logEvent(this, eventId);
        }
    }
}
