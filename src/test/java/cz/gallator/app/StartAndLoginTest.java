/*
 * Drives app start and sign-in end to end. The launcher opens LoginActivity, whose intro fragments
 * lead to the login form. LoginFormActivity loads the stub server's login page in a WebView, and
 * submitLoginPage posts that page's form as a browser would. The custom-scheme redirect goes back
 * to the WebView client, and home's root-folder list is the proof of success. Other tests cover a
 * wrong password, the register, lost-password and terms links, and the nine-tap developer settings
 * that switch the API server. Most helpers idle the main looper before reading the shadow's next
 * started activity, because starts are often posted.
 */
package cz.gallator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.account.AccountStore;
import app.api.model.UserInfo;
import app.login.DalneLioFragment;
import app.login.LoginFormFragment;
import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.login.LoginFormActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.settings.dev.DevSettingsActivity;
import cz.gallator.app.web.WebViewActivity;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The flag is static and outlives a test in the same JVM, so it is cleared to start each
        // test with no login screen marked as shown.
        LoginActivity.inForeground = false;
    }

    private static Intent nextStarted(Activity activity) {
        // Starts may be posted to the main looper, so idling first makes them visible to the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails with a message instead of a NullPointerException later in the caller.
        assertNotNull("no activity was started", next);
        return next;
    }

    private Fragment shownFragment(LoginActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling commits pending fragment transactions, so the container holds the fragment that
        // is currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private LoginActivity openLoginScreen() {
        // Marks the first session as over; only the launcher test, which skips this, is expected
        // to see the intro fragment first.
        PrefsUtils.putBoolean(app, "Gallator_isFirstSession", false);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Does the login page's part as a browser would: posts the form, returns where it redirects. */
    private String submitLoginPage(String pageUrl, String login, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the Location header comes back as it is; a successful
        // login redirects to the app's own scheme, which HttpURLConnection could not load anyway.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // URL-encoding keeps characters such as & or = in a login or password from splitting the
        // form fields.
        String form = "login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Integer division sends every 3xx status to this branch: 302 / 100 is 3, while 200 / 100
        // is 2.
        if (post.getResponseCode() / 100 == 3) {
            return post.getHeaderField("Location");
        }
        // For a non-redirect the page body is returned, so a caller can search it for the error
        // text; a 4xx or 5xx status makes getInputStream throw and fails the test.
        InputStream in = post.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private LoginFormActivity openLoginForm(LoginActivity login) {
        // The login button starts LoginFormActivity; the intent is checked, then built into a real
        // activity.
        login.findViewById(R.id.login).performClick();
        Intent form = nextStarted(login);
        assertEquals(LoginFormActivity.class.getName(), form.getComponent().getClassName());
        LoginFormActivity activity = Robolectric.buildActivity(LoginFormActivity.class, form).setup().get();
        // The form loads its page URL only after an asynchronous step, and submitLoginPage posts
        // to that URL, so the helper waits until the URL has been loaded.
        TestApp.await(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** Opens the home screen that was started and waits for its list of the root folder. */
    private List<String> homeList(Intent home) {
        assertEquals(HomepageActivityV3.class.getName(), home.getComponent().getClassName());
        HomepageActivityV3 activity = Robolectric.buildActivity(HomepageActivityV3.class, home)
                .create().start().postCreate(null).visible().get();
        // Home opens on my files here, so the current fragment is cast without a check.
        MyFilesFragment files = (MyFilesFragment) activity.getCurrentFragment();
        // The tests put exactly a folder and a file in the root folder, so two names means the
        // list has finished loading.
        TestApp.await(() -> TestApp.names(files).size() >= 2);
        return TestApp.names(files);
    }

    @Test
    public void aUserWhoSignsInFromTheLauncherLandsOnHomeAndSoDoesTheRestoredAccount() throws Exception {
        // rootSlug identifies alice's root folder on the stub server, where the folder and the
        // file are added so that home's list has known content.
        String root = server.user("alice").rootSlug;
        server.addFolder("alice", root, "Documents");
        server.addFile("alice", root, "notes.txt", new byte[10]);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(shownFragment(login) instanceof DalneLioFragment);
        // Two taps on continue move through the intro to the login form fragment.
        login.findViewById(R.id.continue_btn).performClick();
        login.findViewById(R.id.continue_btn).performClick();
        assertTrue(shownFragment(login) instanceof LoginFormFragment);

        LoginFormActivity form = openLoginForm(login);
        WebView webView = form.webView;
        String redirect = submitLoginPage(shadowOf(webView).getLastLoadedUrl(), "alice", "secret");
        // A correct password makes the stub server redirect to the app scheme rather than to a web
        // page.
        assertEquals("cloudapp://login-success", redirect);
        // Passing the redirect to the WebView client, as a WebView would, is what completes the
        // login on the app's side.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        // The login screen finishes only after the session has been saved asynchronously, so the
        // assertions after this wait.
        TestApp.await(() -> login.isFinishing());
        UserInfo user = LoginSessionManager.getSessionManager(app).user;
        // The user held in memory must also have a session that the server accepts.
        assertTrue(server.isSessionValid(user.name));
        assertTrue(form.isFinishing());
        assertEquals("alice", AccountStore.getInstance(app).getDefaultAccount(app).login);
        assertEquals(List.of("Documents", "notes.txt"), homeList(nextStarted(login)));

        // a new process: nothing in memory, the account saved
        LoginSessionManager.getSessionManager(app).user = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Restoring the account is asynchronous, so the start of home arrives later than on the
        // first launch.
        TestApp.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(List.of("Documents", "notes.txt"), homeList(nextStarted(again)));
    }

    @Test
    public void aWrongPasswordLeavesTheUserSignedOut() throws Exception {
        LoginActivity login = openLoginScreen();
        LoginFormActivity form = openLoginForm(login);

        String page = submitLoginPage(shadowOf(form.webView).getLastLoadedUrl(), "alice", "wrong");

        // The stub server's error page contains "Wrong"; no user is stored and the login screen
        // stays open.
        assertTrue(page.contains("Wrong"));
        assertNull(LoginSessionManager.getSessionManager(app).user);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void registerAndLostPasswordOpenTheirPages() {
        LoginActivity login = openLoginScreen();

        login.findViewById(R.id.register).performClick();
        Intent register = nextStarted(login);
        login.findViewById(R.id.lost_password).performClick();
        Intent lost = nextStarted(login);

        assertEquals(WebViewActivity.class.getName(), register.getComponent().getClassName());
        // Both pages open in WebViewActivity, and the URL travels in the "requestUrl" extra.
        assertTrue(register.getStringExtra("requestUrl").endsWith("/registrace"));
        assertEquals(WebViewActivity.class.getName(), lost.getComponent().getClassName());
        assertTrue(lost.getStringExtra("requestUrl").endsWith("/lostpassword"));

        TextView terms = login.findViewById(R.id.terms);
        Spanned text = (Spanned) terms.getText();
        // Clicks the first clickable span in the terms text; it starts a VIEW intent whose data
        // ends with the terms page path.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(nextStarted(login).getDataString().endsWith("/vseobecne-smluvni-podminky"));
    }

    @Test
    public void nineTapsOpenTheDevSettingsWhoseServerUrlTheAppThenCalls() throws Exception {
        LoginActivity login = openLoginScreen();
        // Nine taps on the subtitle are what open the developer settings.
        for (int i = 0; i < 9; i++) {
            login.findViewById(R.id.subtitle).performClick();
        }
        Intent dev = nextStarted(login);
        assertEquals(DevSettingsActivity.class.getName(), dev.getComponent().getClassName());
        DevSettingsActivity settings = Robolectric.buildActivity(DevSettingsActivity.class, dev).setup().get();

        // Port 0 lets the system pick a free port; a second server lets the test see which server
        // the app calls.
        ApiStubServer other = new ApiStubServer(0);
        other.start();
        try {
            EditText apiUrl = settings.findViewById(R.id.apiServerUrl);
            apiUrl.setText(other.apiUrl());
            // The done action on the URL field raises a confirmation dialog, and only its positive
            // button applies the new URL.
            apiUrl.onEditorAction(EditorInfo.IME_ACTION_DONE);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // A fresh login screen and form must send their login request to the new server, which
            // its request log proves.
            LoginActivity again = openLoginScreen();
            again.findViewById(R.id.login).performClick();
            Robolectric.buildActivity(LoginFormActivity.class, nextStarted(again)).setup();
            TestApp.await(() -> other.requestLog().stream().anyMatch(r -> r.path().contains("login-request")));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server's port held.
            other.stop();
        }
    }
}
