/*
 * Base for activities that show a site page in a WebView, optionally signed in through an access
 * token. configureWebView must run first: it stores the WebView that runJavascript and
 * loadUrlWithAccessToken use. It installs clients that hand sms links to the device's SMS
 * composer, pass other links to handleUrlOverride and hide the site header, footer and banner
 * after each page load. It then either requests an access token before loading or loads at once.
 * Subclasses choose the start URL, usually through rewriteHostForCountry with
 * getLocaleCountryCode, and override isWebLoginRequired, handleUrlOverride and hideSiteChrome.
 */
package cz.gallator.app.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.api.model.ApiException;
import app.api.model.BaseResponse;

import api.ContextApi;

import callback.ApiCallback;

import app.session.AppConfig;

import app.log.Logger;

import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;
import cz.gallator.app.credits.CreditListActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import text.StringUtils;

public abstract class AutologinWebViewActivity extends ActivityWithBackButton {
    /**
     * Set by configureWebView. runJavascript does nothing while it is null, and
     * loadUrlWithAccessToken needs it to be set.
     */
    public WebView webView;
    /**
     * Filled from the access request payload. It stays null when that request fails, so the page
     * then loads without a token.
     */
    public String accessToken;

    /**
     * True by default only for CreditListActivity. It decides both whether configureWebView asks
     * for a token and whether rewriteHostForCountry adds the web-login parameter.
     */
    public boolean isWebLoginRequired() {
        return this instanceof CreditListActivity;
    }

    /**
     * Hook for links that are not sms links; returning true stops the WebView from loading the URL
     * itself.
     */
    public boolean handleUrlOverride(String url) {
        return false;
    }

    public void configureWebView(WebView webView, final String url) {
        this.webView = webView;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the title is left to hideSiteChrome, which sets the page title once
                // loading finishes.
                if (newProgress < 100) {
                    setTitle(String.format(getString(R.string.loading_webpage), newProgress));
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri parsed = Uri.parse(url);
                String scheme = parsed.getScheme();
                if (scheme != null && scheme.equals("sms")) {
                    // For example sms:123?body=Hi gives the number 123 and the text Hi; a link
                    // without ?body= is left to the WebView by returning false.
                    String[] parts = parsed.getSchemeSpecificPart().split("\\?body=");
                    if (parts.length < 2) return false;
                    String number = parts[0];
                    String text = parts[1];

                    boolean isAvailable;
                    try {
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + number));
                        intent.putExtra("sms_body", text);
                        startActivity(intent);
                        isAvailable = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isAvailable = false;
                    }
                    // When starting the SENDTO intent throws, for example because no app handles
                    // it, a dialog shows the text and the number instead.
                    if (!isAvailable) {
                        DialogUtils.showMessageSafe(AutologinWebViewActivity.this,
                                String.format(AutologinWebViewActivity.this.getString(R.string.sms_ability_not_found), text, number),
                                (dialog, which) -> {
                                });
                    }
                    // The link is consumed in both cases, so the WebView never navigates to the
                    // sms URL.
                    return true;
                }
                return handleUrlOverride(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideSiteChrome(view, url);
                // Reloads settings pages with the settings fragment; the #settings check stops the
                // reloaded page from starting the same reload again.
                if (url.contains("/nastaveni") && !url.contains("#settings")) {
                    try {
                        URIBuilder uri = new URIBuilder(url);
                        uri.setFragment("settings");
                        AutologinWebViewActivity.this.webView.loadUrl(uri.toString());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setUserAgentString(AppConfig.getWebViewUserAgent());

        // The title shows a login message until the token request ends. On error, confirming the
        // dialog still loads the URL, without a token unless one was kept from earlier.
        if (isWebLoginRequired()) {
            setTitle(R.string.login_loading);
            ContextApi.fromContext(this).client.requestAccess(new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    accessToken = (String) response.payload;
                    loadUrlWithAccessToken(url);
                }

                @Override
                public void onError(ApiException e) {
                    DialogUtils.showMessageRes(AutologinWebViewActivity.this, R.string.unable_to_acquire_user_session, (dialog, which) -> {
                        loadUrlWithAccessToken(url);
                    });
                }
            });
        } else {
            loadUrlWithAccessToken(url);
        }
    }

    public void hideSiteChrome(WebView view, String url) {
        // Each script uses the first element with a class. If a page lacks it, that script fails
        // inside the page, and the other calls still run because each is evaluated separately.
        runJavascript("javascript:(function() { document.getElementsByClassName('pg-header')[0].style.display='none';})()"); //NON-NLS
        runJavascript("javascript:(function() { document.getElementsByClassName('pg-footer')[0].style.display='none';})()"); //NON-NLS
        runJavascript("javascript:(function() { document.getElementsByClassName('smartbanner-container')[0].style.display='none';})()"); //NON-NLS
        runJavascript("javascript:(function() { document.documentElement.classList.remove('smartbanner-show'); })()");

        setTitle(view.getTitle());
    }

    /**
     * Script results are ignored. If evaluateJavascript throws, the same javascript: URL is loaded
     * instead, which runs it as a navigation.
     */
    public final void runJavascript(String script) {
        if (webView == null) return;
        try {
            webView.evaluateJavascript(script, value -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
            webView.loadUrl(script);
        }
    }


    public String rewriteHostForCountry(String url, int countryCode) {
        try {
            URI requestUri = new URI(url);
            String host;

            // In dev mode the host comes from the configured server URL for every subclass except
            // CreditListActivity, and the country code is ignored.
            if (AppConfig.isDevModeEnabled() && !(this instanceof CreditListActivity)) {
                host = Uri.parse(AppConfig.getServerUrl()).getHost();
            } else {
                host = requestUri.getHost();
                // pick the domain by the country code of getLocaleCountryCode
                switch (countryCode) {
                    case 2:
                        host = "filehost-sk.example";
                        break;
                    case 3:
                        host = "filehost-pl.example";
                        break;
                    case 4:
                    case 5:
                        host = "filehost-net.example";
                        break;
                    default:
                        break;
                }
            }

            String scheme = requestUri.getScheme();
            if (StringUtils.isEmpty(scheme)) scheme = "https";
            // Fallbacks for URLs that lack a scheme or a host, such as a relative path.
            if (StringUtils.isEmpty(host)) host = "filehost.example";

            URI newUri = new URI(scheme, requestUri.getUserInfo(), host, -1, requestUri.getPath(), requestUri.getQuery(), requestUri.getFragment());

            url = newUri.toString();
            if (isWebLoginRequired()) {
                url = FileSizeFormatter.appendQueryParam(url, "do=web-login"); //NON-NLS
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return url;
    }

    /**
     * Maps the configuration locale's language: cs to 1, sk to 2, pl to 3. Any other language, or
     * a failure while reading it, gives 5.
     */
    public int getLocaleCountryCode() {
        try {
            Locale current = this.getResources().getConfiguration().locale;
            if (current.getLanguage().equals("cs")) return 1; //NON-NLS
            else if (current.getLanguage().equals("pl")) return 3; //NON-NLS
            else if (current.getLanguage().equals("sk")) return 2; //NON-NLS
        } catch (Exception e) {
            Logger.exception(e);
        }
        return 5;
    }

    /**
     * setParameter replaces an access_token already in the URL rather than adding a second one. A
     * malformed URL is logged and nothing is loaded.
     */
    public void loadUrlWithAccessToken(String url) {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (!StringUtils.isEmpty(accessToken))
                builder.setParameter("access_token", accessToken);
            webView.loadUrl(builder.toString());
        } catch (URISyntaxException e) {
            Logger.exception(e);
        }
    }
}
