/*
 * Checks the home screen's ad banner. homeBanner() has the stub server serve a banner config as a
 * static JSON file that names one screen, and signs alice in with a saved account. It then
 * launches the app from the launcher, waits until BannerManager holds the config, builds home and
 * returns its banner view. The tests then act for the WebView by calling its client's callbacks
 * directly.
 */
package cz.gallator.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountStore;
import app.banner.BannerManager;
import cz.gallator.app.MainActivity;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.web.WebViewActivity;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AppTest {
    /**
     * The same HTML is served as the banner code and compared against what the WebView loads; its
     * link is the URL tapped later.
     */
    private static final String AD = "<a href=\"https://shop.example/ad\">More space</a>";

    /** Opens the app from the launcher with a banner config that names the screen, and returns home's banner. */
    private BBAdView homeBanner(String namedScreen) {
        // Quotes are escaped so the HTML becomes a valid JSON string; an interval of 0 and
        // openInWebView true are the options the tap assertions rely on.
        server.putStaticFile("bb-ads-android.json", "{\"bannerCode\":\"" + AD.replace("\"", "\\\"") + "\",\"refreshBannerInterval\":0,"
                + "\"openInWebView\":true,\"bannerEnabledScreens\":[\"" + namedScreen + "\"]}");
        // Saving the account lets MainActivity go straight to home instead of to login.
        AccountStore.getInstance(app).saveAccount(app, TestApp.signIn(app, server, "alice"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Home is built only after the config has arrived, so its banner reads the loaded config.
        TestApp.await(() -> BannerManager.fromContext(app).config != null);
        HomepageActivityV3 home = Robolectric.buildActivity(HomepageActivityV3.class, shadowOf(main).getNextStartedActivity())
                .create().start().postCreate(null).visible().get();
        // BBAdView is the grandparent of the view with the banner id.
        return (BBAdView) home.findViewById(R.id.banner).getParent().getParent();
    }

    @Test
    public void theBannerLoadsItsConfigAndShowsOnTheScreensItNames() {
        BBAdView ad = homeBanner(HomepageActivityV3.class.getName());
        assertEquals(AD, shadowOf(ad.banner).getLastLoadDataWithBaseURL().data);
        // The banner's content is loaded, but its container stays hidden until the page has
        // finished.
        assertEquals(View.GONE, ad.container.getVisibility());

        // the WebView's part: the page finishes, then the user taps the ad's link
        WebViewClient page = shadowOf(ad.banner).getWebViewClient();
        page.onPageFinished(ad.banner, "http://localhost/");
        assertEquals(View.VISIBLE, ad.container.getVisibility());
        // Returning true means the banner handles the tap itself: it starts WebViewActivity with
        // the URL in "requestUrl" and hides its container again.
        assertTrue(page.shouldOverrideUrlLoading(ad.banner, "https://shop.example/ad"));
        Intent opened = shadowOf((android.app.Activity) ad.getContext()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://shop.example/ad", opened.getStringExtra("requestUrl"));
        assertEquals(View.GONE, ad.container.getVisibility());
    }

    @Test
    public void aScreenTheConfigDoesNotNameShowsNoBanner() {
        BBAdView ad = homeBanner(WebViewActivity.class.getName());
        // For a screen the config does not list, no data is loaded into the banner at all.
        assertNull(shadowOf(ad.banner).getLastLoadDataWithBaseURL());
        assertEquals(View.GONE, ad.container.getVisibility());
    }
}
