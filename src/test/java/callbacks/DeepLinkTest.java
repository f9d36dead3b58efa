/*
 * Robolectric tests that open web links as VIEW intents and check where the app sends them. Each
 * link first goes through follow(): the package manager resolves it to an activity, which must be
 * MainActivity, and that activity is built, must finish, and hands back the intent it started.
 * homeScreen() builds the home activity from that intent and returns the fragment in its
 * container. The tests then check that fragment, or the activity started next with its extras or
 * loaded URL.
 */
package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.downloads.ui2.LocalFilesFragment;
import app.upload.UploadFragment;
import cz.gallator.app.MainActivity;
import cz.gallator.app.R;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.TakePhotoProxyActivity;
import cz.gallator.app.v3.upload.service.UploadService;
import cz.gallator.app.web.WebViewActivity;
import settings.SettingsFragment;
import testing.AppTest;
import testing.TestApp;
import trash.TrashFragment;

/** Links of the service's web, opened while the app runs: Android hands them to the launcher, which routes them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Signs alice in on the stub server before each test; the my-files link below names
        // alice's own path.
        TestApp.signIn(app, server, "alice");
    }

    /** Opens the link as Android does (the activity its manifest filter names) and returns what the launcher starts. */
    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Flags 0 resolve against the manifest's intent filters, so the assertion below checks the
        // manifest's scheme and host entries as well as the routing.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // Setting the class name makes the intent explicit while it keeps the link as its data, so
        // the built activity sees the same intent Android would deliver.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view.setClassName(app, target.activityInfo.name));
        // Not being task root is how MainActivity sees an app already running under it, and in
        // that case it is expected to route and finish rather than show its own start.
        shadowOf(main.get()).setIsTaskRoot(false);
        main.setup();
        // Routing ends by finishing the launcher, so the started intent is the only result of
        // following the link.
        assertTrue(main.get().isFinishing());
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private Fragment homeScreen(String link) {
        // The full create, start, postCreate and visible sequence gives the fragment a running
        // host; idling the main looper then commits the posted fragment transactions before the
        // container is read.
        HomepageActivityV3 home = Robolectric.buildActivity(HomepageActivityV3.class, follow(link)).create().start().postCreate(null).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void linksToHomeOpenTheirScreensThere() {
        // The upload fragment binds this service, so its binder is registered first; otherwise the
        // bind would find no service in Robolectric.
        Intent bind = new Intent(app, UploadService.class); // the upload screen binds the upload service, as Android would start it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class, bind).create().get().onBind(bind));
        assertTrue(homeScreen("https://files.example/stazene") instanceof LocalFilesFragment);
        assertTrue(homeScreen("https://files.example/nastaveni") instanceof SettingsFragment);
        assertTrue(homeScreen("https://files.example/kos") instanceof TrashFragment);
        // A second host also routes to the upload screen, so both hosts must stay in the manifest
        // filter.
        assertTrue(homeScreen("https://files-cz.example/sem") instanceof UploadFragment);
        Fragment userFiles = homeScreen("https://files.example/m/alice/");
        // The path with the user's login opens my files with a "folder" argument.
        assertTrue(userFiles instanceof MyFilesFragment && userFiles.getArguments().containsKey("folder"));
    }

    @Test
    public void theCameraShopAndOtherLinksOpenTheirScreens() {
        TakePhotoProxyActivity camera = Robolectric.buildActivity(TakePhotoProxyActivity.class, follow("https://files.example/vyfotit")).setup().get();
        // The proxy is told to pass the photo on to upload, and it starts the system camera
        // capture as soon as it is set up.
        assertTrue(camera.getIntent().getBooleanExtra("forward_image_to_upload", false));
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(camera).getNextStartedActivity().getAction());

        CreditListActivity shop = Robolectric.buildActivity(CreditListActivity.class, follow("https://files.example/kredit")).setup().get();
        // The shop's URL gains an access token only after an asynchronous step, so the test polls
        // for it before it checks the page path.
        TestApp.await(() -> loaded(shop.webView).contains("access_token="));
        assertTrue(loaded(shop.webView).contains("/koupit-disk"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, follow("https://files.example/napoveda/ucet")).setup().get();
        assertTrue(loaded(page.webView).contains("/napoveda/ucet"));
    }

    /**
     * Returns an empty string before anything has loaded, so the contains checks inside the
     * polling never meet a null.
     */
    private static String loaded(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        return url == null ? "" : url;
    }
}
