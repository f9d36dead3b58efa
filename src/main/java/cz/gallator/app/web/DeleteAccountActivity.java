/*
 * Shows the site's contact form in a WebView with forced web login and the host chosen by locale.
 * After each page load it prefills the subject and description fields with text from string
 * resources. The toolbar buttons map to WebView back, forward and reload.
 */
package cz.gallator.app.web;

import android.os.Bundle;
import android.webkit.WebView;

import cz.gallator.app.R;

public class DeleteAccountActivity extends AutologinWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        String url = "https://filehost.example/kontaktni-formular";
        configureWebView(webView, rewriteHostForCountry(url, getLocaleCountryCode()));
        findViewById(R.id.back).setOnClickListener(v -> webView.goBack());
        findViewById(R.id.forward).setOnClickListener(v -> webView.goForward());
        findViewById(R.id.reload).setOnClickListener(v -> webView.reload());
    }

    @Override
    public boolean isWebLoginRequired() {
        // Forces the token request and the web-login parameter no matter which activity started
        // this one.
        return true;
    }

    @Override
    public void hideSiteChrome(WebView view, String url) {
        super.hideSiteChrome(view, url);
        // Runs after the base hiding on every finished page. On pages without these fields
        // querySelector returns null, and the script fails inside the page.
        view.evaluateJavascript("document.querySelector(\"#frm-contactForm-form-subject\").value = \"" + getString(R.string.delete_account_request_title)
                + "\";document.querySelector(\"#frm-contactForm-form-description\").value = \"" + getString(R.string.delete_account_request_description) + "\"", value -> {
        });
    }
}
