package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import cz.gallator.app.R;
import cz.gallator.app.updater.UpdateActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndTheUpdateScreenDownloadsIt() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(1, installed); // the manifest's
        String apk = server.webUrl() + "apk/gallator-9.9.apk";
        server.publishVersion(installed + 1, "9.9", apk);

        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        TestApp.await(() -> TestApp.findText(String.format(app.getString(R.string.new_version_available), "9.9")) != null);
        TestApp.clickText(app.getString(android.R.string.yes));

        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = screen.downloadReceiver.downloadId;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(apk, shadowOf(request).getUri().toString());

        // Android's DownloadManager finishes the download and tells the receiver; the screen installs the APK
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    }

    @Test
    public void theInstalledVersionOnTheServerOffersNoUpdate() throws Exception {
        server.publishVersion(1, "1.0", server.webUrl() + "apk/gallator-1.0.apk");

        TestApp.openHome(app, server, "alice");
        TestApp.await(() -> server.requestLog().stream().anyMatch(r -> r.path().contains("version")));
        Thread.sleep(500); // the reply's handling, which would show the offer
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestApp.findText(String.format(app.getString(R.string.new_version_available), "1.0")));
    }
}
