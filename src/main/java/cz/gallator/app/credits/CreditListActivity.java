/*
 * Shows a credit recharge page in a web view, loaded from the "requestUrl" extra, with two
 * currency buttons that switch a locale preset. The preset is read from preferences as a float
 * ordinal and mapped to 1..5, with a country-code fallback. It picks which button is bold and is
 * used to rewrite the URL's host before the parent class loads the URL with an access token. Back
 * steps through the web history before leaving the screen. An analytics event with the currency is
 * logged on create, and a screen event is logged on each resume.
 */
package cz.gallator.app.credits;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.web.AutologinWebViewActivity;
import cz.gallator.app.utils.prefs.PrefsUtils;

import analytics.Analytics;

import app.credits.CreditListClickListener;

import tracking.AnalyticsListener;

import app.log.Logger;

import text.StringUtils;

public class CreditListActivity extends AutologinWebViewActivity {

    public static final int DEFAULT_PRESET = 0;
    public boolean clearHistoryPending;
    public int localePreset;
    public String requestUrl;
    public TextView czkButton;
    public TextView eurButton;

    /**
     * A null context does nothing. A null requestUrl still starts the screen, which then finishes
     * itself in onCreate.
     */
    public static void start(Context from, String requestUrl) {
        if (from == null) {
            return;
        }

        Intent intent = new Intent(from, CreditListActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        from.startActivity(intent);
    }

    @Override
    public void hideSiteChrome(WebView view, String url) {
        super.hideSiteChrome(view, url);
        // The flag is reset before the history is cleared, so only the first page finished after
        // it was raised loses its back history.
        if (clearHistoryPending) {
            clearHistoryPending = false;
            webView.clearHistory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent i = getIntent();
        requestUrl = i.getStringExtra("requestUrl");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_list);

        // With no URL there is nothing to load, so the screen closes before the buttons are wired.
        if (requestUrl == null) {
            finish();
            return;
        }

        WebView view = findViewById(R.id.web_view);

        configureWebView(view, requestUrl);


        czkButton = findViewById(R.id.btn_czk);
        czkButton.setOnClickListener(new CreditListClickListener(this, 0));
        eurButton = findViewById(R.id.btn_eur);
        eurButton.setOnClickListener(new CreditListClickListener(this, 1));
        // Passing false highlights the stored preset without writing it back to preferences.
        setLocalePreset(getLocalePreset(), false);

        {
            Analytics analytics = Analytics.getInstance();
            AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
            // Only preset 1 is logged as CZK, and every other preset is logged as EUR, matching
            // the bold CZK button only for 1.
            params.put("currency",getLocalePreset() == 1 ? "CZK" : "EUR");
            analytics.logEvent(this,"credit_recharge_viewed",params);
        }
    }

    // Stored presets 0..4 map to 1..5; anything else falls back to the default.
    public final int getLocalePreset() {

        // The float is truncated, so a stored 2.0 gives case 2 and returns 3. The default -1.0,
        // used when nothing is stored, matches no case and falls through.
        switch ((int) PrefsUtils.getFloat(this, "localePreset", -1.0F)) {
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
        }

        return getLocaleCountryCode();
    }

    public final void setLocalePreset(int localeId, boolean persist) {
        localePreset = localeId;
        if (persist) {
            // Stores the ordinal form of the id (0..4), which the switch in getLocalePreset maps
            // back to 1..5.
            PrefsUtils.put(this, "localePreset", localeId - 1);
        }
        // Presets 2..5, and any other value, all bold the EUR button.
        if (localePreset == 1) {

            czkButton.setTypeface(null, Typeface.BOLD);
            eurButton.setTypeface(null, Typeface.NORMAL);

        } else {
            czkButton.setTypeface(null, Typeface.NORMAL);
            eurButton.setTypeface(null, Typeface.BOLD);
        }
        // Skipped while the web view is not yet created, so the page is built only after
        // configureWebView.
        if (webView != null) {
            loadUrlWithAccessToken(rewriteHostForCountry(this.requestUrl, localePreset));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_credit_list, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's result is returned even when the close item finished the screen.
        boolean superResult = super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_close) {
            finish();
        }
        return superResult;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics analytics = Analytics.getInstance();
        // Each listener call has its own try, so one listener that throws does not stop the
        // others.
        for (AnalyticsListener listener : analytics.listeners) {
            try {
                String type = "credit_recharge";
                listener.onScreen(this, StringUtils.isEmpty(type) ? "other" : type);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


    }

}
