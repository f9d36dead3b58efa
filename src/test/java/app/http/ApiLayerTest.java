/*
 * Exercises the HTTP layer through ContextApi against the stub server: signed requests with user
 * token, timestamp and checksum headers, how status codes reach callbacks, the single retry after
 * an expired session, and the captcha round trip through the verifier activity. Calls are
 * asynchronous, so each test records the outcome in volatile fields or atomic references and polls
 * with TestApp.await before asserting.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiError;
import api.ContextApi;
import api.request.DepthSearchRequest;
import app.api.model.ApiException;
import app.api.model.FolderResponse;
import app.api.model.UserInfo;
import callback.ApiCallback;
import callbacks.JsonCallback;
import callbacks.ResultCallback;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.network.captcha.CaptchaVerifierActivity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest extends AppTest {
    /**
     * Built from the Robolectric application before each test.
     */
    private ContextApi api;

    @Before
    public void setUp() throws Exception {
        api = ContextApi.fromContext(app);
    }

    /** Records what a JSON call ends with. */
    static class Outcome extends JsonCallback {
        volatile boolean done;
        volatile Object json;
        volatile int code;
        volatile ApiException error;

        @Override
        public void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response) {
            this.json = json;
            this.code = responseCode;
            done = true;
        }

        @Override
        public void onFailure(int responseCode, Object error) {
            this.code = responseCode;
            this.error = (ApiException) error;
            done = true;
        }
    }

    /**
     * Runs fetchCurrentUser and waits until either callback fires; returns null on error, with the
     * exception left in the given reference.
     */
    private UserInfo fetchCurrentUser(AtomicReference<ApiException> error) {
        AtomicReference<UserInfo> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        api.userService.fetchCurrentUser(new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                result.set(user);
                done.set(true);
            }

            @Override
            public void onError(ApiException e) {
                error.set(e);
                done.set(true);
            }
        });
        TestApp.await(done::get);
        return result.get();
    }

    @Test
    public void aSignedCallCarriesTheHeadersAndChecksumTheServerChecks() {
        UserInfo user = TestApp.signIn(app, server, "alice");
        AtomicReference<ApiException> error = new AtomicReference<>();

        UserInfo me = fetchCurrentUser(error);

        assertNull(error.get());
        assertEquals(server.user("alice").id, me.userId);
        ApiStubServer.LoggedRequest sent = server.requestLog().get(server.requestLog().size() - 1);
        assertEquals("/api/v1/me/", sent.path());
        assertEquals(user.name, sent.headers().get("x-user-token"));
        // The checksum is recomputed from the path without its first four characters plus the sent
        // timestamp, and must equal the header.
        assertEquals(ApiStubServer.checksum(sent.path().substring(4), sent.headers().get("x-timestamp")), sent.headers().get("x-checksum"));
    }

    @Test
    public void statusesReachTheCallbackAsTheRulesSay() {
        TestApp.signIn(app, server, "alice");

        // an unknown entry point fails with -999 before anything is sent
        Outcome unknown = new Outcome();
        // createRequest accepts an unknown entry name; the -999 code arrives through onFailure.
        api.userService.createRequest("no_such_entry", unknown).executeAsync();
        TestApp.await(() -> unknown.done);
        assertEquals(-999, unknown.code);

        // 204 passes an empty reply
        Outcome empty = new Outcome();
        // Reuses the login request's entry point, rewriting its URL and method to a DELETE on the
        // session path to get a 204.
        BaseRequest signOut = api.userService.createRequest("auth_login_request", empty);
        signOut.url = signOut.url.replace("login-request", "session");
        signOut.method = "DELETE";
        signOut.executeAsync();
        TestApp.await(() -> empty.done);
        assertEquals(204, empty.code);
        assertNull(empty.json);
        assertNull(empty.error);

        // any other status becomes an ApiException with the server's code and error
        TestApp.signIn(app, server, "alice");
        AtomicReference<ApiException> missing = new AtomicReference<>();
        DepthSearchRequest request = new DepthSearchRequest();
        // An owner the server does not know, so listing fails and the error must match
        // folderNotFound.
        request.owner = "nosuchfolder";
        api.folderApi.listFolders(request, new ResultCallback<FolderResponse>() {
            @Override
            public void onSuccess(FolderResponse result, int status) {
            }

            @Override
            public void onFailure(FolderResponse result, ApiException e) {
                missing.set(e);
            }
        });
        TestApp.await(() -> missing.get() != null);
        assertTrue(ApiError.folderNotFound.matches(missing.get()));
    }

    @Test
    public void anExpiredSessionIsRetriedOnceThenTheUserIsSignedOut() {
        UserInfo user = TestApp.signIn(app, server, "alice");
        server.expireSession(user.name);
        BaseRequest.sessionRefreshed = true;
        AtomicReference<ApiException> error = new AtomicReference<>();

        fetchCurrentUser(error);

        // Two calls to the me endpoint: the first and exactly one retry, after which the session
        // manager holds no user.
        long calls = server.requestLog().stream().filter(r -> r.path().startsWith("/api/v1/me")).count();
        assertEquals(2, calls);
        assertNull(LoginSessionManager.getSessionManager(app).user);
    }

    @Test
    public void aCaptchaOpensTheVerifierAndTheSolvedCaptchaRetriesTheCall() throws Exception {
        TestApp.signIn(app, server, "alice");
        server.requireCaptcha(true);
        AtomicReference<UserInfo> result = new AtomicReference<>();
        api.userService.fetchCurrentUser(new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                result.set(user);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
        // The captcha reply makes the app start the verifier activity from the application
        // context, which Robolectric records.
        TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptchaVerifierActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CaptchaVerifierActivity> controller = Robolectric.buildActivity(CaptchaVerifierActivity.class, intent).setup();
        WebView webView = controller.get().webView;
        // The verifier loads the captcha page into its WebView; the loaded URL is where the answer
        // gets posted.
        TestApp.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = shadowOf(webView).getLastLoadedUrl();
        String token = server.lastCaptchaToken();

        // the user answers on the captcha page, as the browser would
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so the Location header, the app's success URL, can be read
        // directly.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("answer=" + server.captchaAnswer(token)).getBytes(StandardCharsets.UTF_8));
        String location = post.getHeaderField("Location");
        assertEquals("gallator://captcha-success", location);
        // Hands the success URL to the verifier's WebViewClient as the WebView would on redirect;
        // this is expected to retry the original call and finish the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);

        TestApp.await(() -> result.get() != null);
        assertNotNull(result.get().login);
        assertTrue(controller.get().isFinishing());
    }
}
