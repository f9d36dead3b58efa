/*
 * Robolectric tests that open the Settings tab of the home screen as alice, click one settings row
 * each and check its effect on downloads, night mode, opened web pages or the signed-in account.
 * The tests share the home activity held in home, which openSettings sets, so each test calls it
 * before using home. The app and the test server come from AppTest's setup. Some tests change
 * static state (the default night mode, Build.VERSION.SDK_INT), and tearDown puts it back so the
 * next test starts from the runner's own values.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountStore;
import app.api.model.FileListItem;
import cz.gallator.app.R;
import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.storage.v2.SelectStorageActivity;
import cz.gallator.app.web.DeleteAccountActivity;
import cz.gallator.app.web.WebViewActivity;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    private HomepageActivityV3 home;

    @Before
    public void setUp() throws Exception {
        // Static flag that lives beyond one activity; it is reset before each test so that a value
        // left by an earlier test does not carry over.
        LoginActivity.inForeground = false;
    }

    /**
     * Saves alice's account, opens home and taps Settings; the assertion makes a test fail here
     * when the tab did not switch, not later on a missing view.
     */
    private void openSettings() {
        home = TestApp.openSettings(app, server, "alice");
        assertTrue(home.getCurrentFragment() instanceof SettingsFragment);
    }

    @After
    public void tearDown() {
        // Reset of the statics that the dark mode and pre-Android-10 tests change; SDK_INT goes
        // back to the API level the runner was set to.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /**
     * Runs the main looper first so that starts posted by a click are done, then takes one intent
     * from the shadow's queue, so each call returns the next started activity in order.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    private FileListItem aFile() {
        FileListItem item = new FileListItem();
        // Registers a 100-byte file in alice's root folder (a null parent) on the server and keeps
        // its slug, so the download asks the server about a real file.
        item.slug = server.addFile("alice", null, "song.mp3", new byte[100]);
        item.name = "song.mp3";
        return item;
    }

    @Test
    public void wifiOnlyStopsADownloadOnAMobileNetwork() {
        openSettings();
        home.findViewById(R.id.dowload_and_upload_only_wifi).performClick();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the Wi-Fi network as disconnected, so with the Wi-Fi-only setting on, the device
        // is not on Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Only requests made by the download attempt below remain in the log that the final check
        // reads.
        server.clearRequestLog();

        aFile().startDownload(home, DownloadRequest.DownloadType.Free, null);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.downloads_uploads_enabled_only_via_wifi), shadowOf(dialog).getMessage().toString());
        // No request to a download-link path means the download was stopped before the app asked
        // the server for the file's link.
        assertTrue(server.requestLog().stream().noneMatch(r -> r.path().contains("download-link")));
    }

    @Test
    public void askWhereToSaveMakesTheDownloadAskOnADeviceBeforeAndroid10() {
        // from Android 10 on the app hides the option and saves into its own folder
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        openSettings();
        home.findViewById(R.id.always_ask_where_to_save_files).performClick();

        aFile().startDownload(home, DownloadRequest.DownloadType.Free, null);

        // With the option on, the download first starts the storage picker rather than saving the
        // file.
        Intent ask = nextStarted();
        assertEquals(SelectStorageActivity.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void darkModeSwitchesTheNightModeAfterTheRestartQuestion() {
        openSettings();
        CheckBox darkMode = home.findViewById(R.id.darkmode);
        // The checkbox is shown pressed, as during a tap, before the click.
        darkMode.setPressed(true);
        darkMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runs the button's handler only: the restart it posts would bring home (and its file
        // list with the signature check) back resumed
        while (!PrefsUtils.getBoolean(app, "Gallator_darkModeForced", false)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // The check runs only after the handler has written the preference, so the night mode it
        // set is in place.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void accountPlanSupportAndTermsOpenTheirPagesLoggedIn() throws Exception {
        openSettings();
        // The rows and paths arrays go in pairs: the row at index i must open a page whose
        // requestUrl contains the path at index i.
        int[] rows = {R.id.user_account, R.id.credit_stats, R.id.contact_support, R.id.tos};
        String[] paths = {"/nastaveni", "/objednavky-planu", "/kontaktni-formular", "/podminky/"};
        Intent account = null;
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent page = nextStarted();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("requestUrl"), page.getStringExtra("requestUrl").contains(paths[i]));
            // The account page's intent is kept so that it can be loaded in a real WebViewActivity
            // below.
            if (i == 0) account = page;
        }

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, account).setup().get();
        // The web view loads its URL asynchronously, so the test runs the looper until a URL has
        // been loaded.
        TestApp.await(() -> shadowOf(web.webView).getLastLoadedUrl() != null);

        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/nastaveni?") && url.contains("access_token="));
        // The token is the rest of the URL after "access_token=" (13 characters); a URL ending in
        // "?access_token=abc" gives "abc".
        String token = url.substring(url.indexOf("access_token=") + 13);
        // The server's web page is fetched with that token, and it must show alice as signed in,
        // which proves the URL carries a session that is valid for her.
        try (InputStream in = new URL(server.webUrl() + "?access_token=" + token).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Signed in as alice"));
        }
    }

    @Test
    public void logOutClearsTheAccountAndReturnsToLogin() {
        openSettings();
        home.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(LoginSessionManager.getSessionManager(app).user);
        assertNull(AccountStore.getInstance(app).getDefaultAccount(app));
        // Logout ends home and then starts the login screen, which nextStarted reads from the
        // queue.
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deleteAccountOpensItsPageAfterTheConfirmation() {
        openSettings();
        home.findViewById(R.id.delete_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click only shows the confirmation dialog; no page starts before the positive
        // button is pressed.
        assertNull(shadowOf(home).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent page = nextStarted();
        assertEquals(DeleteAccountActivity.class.getName(), page.getComponent().getClassName());
        // The delete page must load the support form path with an access token, as the account
        // page does.
        DeleteAccountActivity web = Robolectric.buildActivity(DeleteAccountActivity.class, page).setup().get();
        TestApp.await(() -> shadowOf(web.webView).getLastLoadedUrl() != null);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/kontaktni-formular?") && url.contains("access_token="));
    }
}
