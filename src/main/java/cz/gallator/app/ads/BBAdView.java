/*
 * Shows an HTML ad banner from BannerManager's config in a WebView that stays hidden until the
 * page has loaded. After inflation, loadBanner checks several conditions in order: whether the
 * user has hidden it, the hide delay, whether the current screen is enabled, the banner code, and
 * the user's credit. Only then does it load the HTML and schedule periodic reloads. A link tapped
 * inside the banner hides it and opens the URL via openAdUrl. Hiding sets hiddenByUser, which no
 * shown code clears, so the banner stays gone and loadBanner does nothing for the rest of this
 * view's life. Reloads stop when the view leaves its window.
 */
package cz.gallator.app.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.session3.LoginObserver;

import app.banner.ActionClickListener;
import app.banner.BannerConfig;
import app.banner.BannerManager;

import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.web.WebViewActivity;

import app.log.Logger;

import app.api.model.UserInfo;

import app.session.AppConfig;

import text.StringUtils;

import app.ui.FileSizeFormatter;

import java.util.Timer;
import java.util.TimerTask;

public class BBAdView extends FrameLayout {
    public View container;
    public WebView banner;
    public View closeButton;

    /**
     * bannerVisible is set only once a page finishes loading and is cleared by hideBanner. The
     * refresh task reloads only while it is true.
     */
    public boolean bannerVisible = false;
    public boolean hiddenByUser = false;

    /**
     * The refresh timer runs on its own thread, so WebView calls are posted through this
     * main-looper handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    public final TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Checked on the timer thread, so a banner that was hidden or never finished
                // loading is not reloaded.
                if (!bannerVisible)
                    return;

                Log.d("SampleAPP", "Refreshing banner...");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        banner.reload();
                    }
                });
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };

    public BBAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        try {
            container = findViewById(R.id.container);
            banner = findViewById(R.id.banner);
            closeButton = findViewById(R.id.close_btn);

            // In the layout editor the banner is only tinted red, so no WebView loading or config
            // lookup runs in the preview.
            if (isInEditMode()) {
                banner.setBackgroundColor(Color.RED);
            } else {
                // The container starts hidden and is shown only by onPageFinished, so a banner
                // that fails any check below never appears.
                container.setVisibility(GONE);
                closeButton.setOnClickListener(new ActionClickListener(this));
                loadBanner();
            }
        } catch (Exception e) {
            // Inflation errors are printed in the editor preview and logged at run time; the view
            // is left partly set up either way.
            if (isInEditMode()) {
                e.printStackTrace();
            } else {
                Logger.logError(e);
            }
        }
    }

    public boolean skipFirstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change after creation is ignored, so the check below runs only when
        // focus later changes again.
        if (skipFirstFocus) {
            skipFirstFocus = false;
            return;
        }

        if (!hasFocus)
            return;

        Context context = getContext();
        BannerManager bannerMgr = BannerManager.fromContext(context);
        if (bannerMgr == null)
            return;

        // When focus returns while BannerManager still reports the hide delay as pending, the
        // banner is hidden.
        if (!bannerMgr.isHiddenBannerDelayPassed(context)) {
            hideBanner();
        }
    }

    public static void openAdUrl(BBAdView adView, String url) {
        // The banner is hidden before the URL opens, which also sets hiddenByUser, so it does not
        // come back on this view.
        adView.hideBanner();
        Context context = adView.getContext();
        BannerManager bannerMgr = BannerManager.fromContext(context);
        if (bannerMgr == null)
            return;
        BannerConfig config = bannerMgr.config;
        if (config == null)
            return;
        // config.openInWebView chooses between the in-app WebViewActivity and
        // FileSizeFormatter.openUrl; nothing opens if the manager or config is missing.
        if (config.openInWebView)
            WebViewActivity.start(context, url, false, false, null);
        else
            FileSizeFormatter.openUrl(context, url);
    }

    public final void hideBanner() {
        Context context = getContext();
        BannerManager bannerMgr = BannerManager.fromContext(context);
        if (bannerMgr != null) {
            Log.d("SampleAPP", "onHideBanner");
            // The timestamp is written only when the delay has already passed, so hiding again
            // during a running delay keeps the earlier timestamp.
            if (bannerMgr.isHiddenBannerDelayPassed(context))
                PrefsUtils.putLong(context, "userHiddenBannerLastTimestamp", FileSizeFormatter.currentUnixTime());
        }
        container.setVisibility(GONE);
        bannerVisible = false;
        hiddenByUser = true;
    }

    public final void loadBanner() {
        if (hiddenByUser)
            return;

        Context context = getContext();
        BannerManager bannerMgr = BannerManager.fromContext(context);
        if (bannerMgr == null)
            return;
        if (!bannerMgr.isHiddenBannerDelayPassed(context)) {
            final String msg = "Banner not shown, because exceeded delay between banners";
            Log.d("SampleAPP", msg);
            return;
        }

        final BannerConfig config = bannerMgr.config;
        if (config == null)
            return;
        boolean screenEnabled = false;
        // The enabled-screen list is matched against the fully qualified class name of the view's
        // context; a banner placed in MainActivity needs "cz.gallator.app.MainActivity" in
        // config.enabledScreens.
        Context screenContext = getContext();
        if (screenContext != null) {
            try {
                if (config.enabledScreens.contains(screenContext.getClass().getName()))
                    screenEnabled = true;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (!screenEnabled) {
            final String msg = "Banner not shown, because screen is not in ad config -> enabled screens";
            Log.d("SampleAPP", msg);
            return;
        }

        if (StringUtils.isBlank(config.bannerCode)) {
            final String msg = "Banner not shown, no banner code";
            Log.d("SampleAPP", msg);
            return;
        }

        // Dev mode skips the credit check entirely; otherwise a missing login observer stops the
        // banner.
        if (AppConfig.isDevModeEnabled()) {
            Log.d("SampleAPP", "Ignoring user credit check and showing banners everywhere, because of enabled dev mode.");
        } else {
            LoginObserver sessionManager = LoginSessionManager.getSessionManager(context);
            if (sessionManager == null)
                return;
            final UserInfo userInfo = sessionManager.user;
            // Only a positive credit suppresses the banner; a null user or a credit of zero or
            // below still shows it.
            if (userInfo != null && userInfo.credit > 0L) {
                final String msg = "Banner not shown, because user has credit > 0";
                Log.d("SampleAPP", msg);
                return;
            }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebSettings settings = banner.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The container appears only if the user has not hidden the banner while the page was
        // loading. Each periodic reload passes through here again.
        banner.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!hiddenByUser) {
                    container.setVisibility(VISIBLE);
                    bannerVisible = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openAdUrl(BBAdView.this, request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openAdUrl(BBAdView.this, url);
                return true;
            }
        });
        // The base URL gives the inline HTML a localhost origin, so its relative links, cookies
        // and DOM storage resolve against that origin.
        banner.loadDataWithBaseURL("http://localhost/", config.bannerCode, "text/html; charset=utf-8", "utf-8", null);

        // The config interval is in seconds and is converted to milliseconds; 30 gives a 30000 ms
        // first delay and period. Any interval of 1 second or more passes the 10 ms check, while 0
        // or a negative value schedules nothing.
        final long refreshInterval = config.refreshBannerInterval * 1000L;
        if (refreshInterval >= 10L) {
            timer = new Timer();
            timer.scheduleAtFixedRate(refreshTask, refreshInterval, refreshInterval);
        }

    }

}
