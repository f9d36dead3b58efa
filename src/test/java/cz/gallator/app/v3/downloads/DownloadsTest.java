/*
 * End-to-end download tests against the stub server. They cover the detail screen's buttons, the
 * local files list (progress, pause and resume, download again, open and delete), other users'
 * files with free and fast downloads and credit, the Wi-Fi-only setting, resuming at login and the
 * storage picker. setUp binds a real DownloadService and reports free space for the downloads
 * folder. startApp signs alice in and opens home, openDetail taps a file's row, and openOthersFile
 * routes a file link. The server can hold downloads after a byte count and release them later,
 * which lets the tests see states that would otherwise pass quickly.
 */
package cz.gallator.app.v3.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import app.data.ApiClient;
import app.filedetail.FileDetailFragment;
import app.session.AppConfig;
import callbacks.IntentRouter;
import cz.gallator.app.R;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.downloads.v2.DownloadService;
import cz.gallator.app.v3.filechooser.FileChooserActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.storage.v2.SelectStorageActivity;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Android hands the service the first binding's intent: DownloadManager2's, with the user's id
        Intent bind = new Intent(app, DownloadService.class).putExtra("user_id", server.user("alice").id);
        DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
        // Registers this instance's binder for the component, so the app's binding gets this
        // service rather than none.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(bind));
        // Reports free blocks for the downloads folder so the space check passes; the scan.pdf
        // test registers zero free blocks to make it fail.
        ShadowStatFs.registerStats(AppConfig.getDownloadsDirectoryFile(app), 1000, 1000, 1000);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with the length makes the content repeatable, so the same n always gives the
        // same bytes to compare.
        new Random(n).nextBytes(b);
        return b;
    }

    /** Signs alice in as the login's success does (saveSession: account, downloads), then opens home. */
    private HomepageActivityV3 startApp() {
        LoginSessionManager.saveSession(LoginSessionManager.getSessionManager(app), app, TestApp.signIn(app, server, "alice"));
        return TestApp.openHome(app, server, "alice");
    }

    /** Home, then a tap on the file's row in my files; returns its detail screen. */
    private static FileDetailFragment openDetail(HomepageActivityV3 home, String name) {
        RecyclerView list = home.findViewById(R.id.files_list);
        TestApp.await(() -> TestApp.findText(name) != null);
        View v = TestApp.findText(name);
        while (v.getParent() != list) v = (View) v.getParent();
        v.findViewById(R.id.content).performClick();
        // The switch to the detail fragment is asynchronous.
        TestApp.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FileDetailFragment);
        return (FileDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theDetailsDownloadButtonSavesTheFilesBytesUnderItsName() throws Exception {
        byte[] data = bytes(300_000);
        server.addFile("alice", null, "holiday.jpg", data);
        FileDetailFragment detail = openDetail(startApp(), "holiday.jpg");
        detail.downloadButtonsView.fastDownloadButton.performClick();

        File saved = new File(AppConfig.getDownloadsDirectoryFile(app), "holiday.jpg");
        TestApp.await(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // A download of the user's own file asks the server for a link at the vipdata endpoint.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().endsWith("/download-link/vipdata") && r.status() == 200));
    }

    @Test
    public void aDownloadFinishedInTheDetailAsksForAReviewOnceAWeekHasPassedSinceTheFirstSession() {
        server.addFile("alice", null, "song.mp3", bytes(10_000));
        // 8 × 24 × 3,600,000 ms is 691,200,000 ms, about eight days ago, which is past the
        // one-week mark.
        PrefsUtils.putLong(app, "Gallator_firstSessionTimestamp", System.currentTimeMillis() - 8 * 24 * 3600_000L);
        openDetail(startApp(), "song.mp3").downloadButtonsView.fastDownloadButton.performClick();
        // A recorded review time greater than 0 shows that the review was asked for.
        TestApp.await(() -> PrefsUtils.getLong(app, "Gallator_lastReviewTimestamp") > 0);
    }

    /** The next activity started (app-wide, for a result or not) that the test picks, skipping others. */
    private static Intent nextStarted(Activity activity, Predicate<Intent> which) {
        ShadowActivity.IntentForResult next;
        // Pulls intents for or without a result and discards those that do not match until one
        // matches or none are left; the discarded intents are consumed.
        do next = shadowOf(activity).getNextStartedActivityForResult(); while (next != null && !which.test(next.intent));
        return next == null ? null : next.intent;
    }

    /** The local files screen, with the given file's row shown. */
    private static LocalFilesRow localFilesRow(String name) {
        // A fresh LocalFilesActivity each call, so the list is read from the current download
        // state.
        return localFilesRow(Robolectric.buildActivity(LocalFilesActivity.class).setup().get().findViewById(R.id.files_list), name);
    }

    private static LocalFilesRow localFilesRow(RecyclerView list, String name) {
        // the list is shown 200 ms after it is read: let the main looper's clock run
        TestApp.await(() -> {
            // Each round moves the clock by 250 ms, past the 200 ms delay, until the row appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return row(list, name) != null;
        });
        return row(list, name);
    }

    private static LocalFilesRow row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.contentEquals(((LocalFilesRow) list.getChildAt(i)).titleView.getText())) return (LocalFilesRow) list.getChildAt(i);
        return null;
    }

    @Test
    public void localFilesShowTheDownloadsProgressThenTheFinishedFile() {
        byte[] data = bytes(400_000);
        server.addFile("alice", null, "movie.mp4", data);
        // After 100,000 of the 400,000 bytes the server holds, so the download is still running
        // while local files is opened.
        server.holdDownloadsAfter(100_000);
        openDetail(startApp(), "movie.mp4").downloadButtonsView.fastDownloadButton.performClick();
        // Waits for the file request itself, so the row exists in its downloading state.
        TestApp.await(() -> server.requestLog().stream().anyMatch(r -> r.path().startsWith("/dl/")));

        LocalFilesRow row = localFilesRow("movie.mp4");
        List<String> shown = new ArrayList<>();
        // Records each status text, so a short-lived "100%" can still be checked after the final
        // text has replaced it.
        row.statusView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        server.releaseDownloads();
        // The finished status begins with the file's size text followed by ", ".
        TestApp.await(() -> row.statusView.getText().toString().startsWith(row.item.getSizeText() + ", "));
        assertTrue(shown.toString(), shown.contains("100%"));
        assertEquals(R.drawable.v3_ic_vector_file_state_downloaded, shadowOf(row.statusIcon.getDrawable()).getCreatedFromResId());
        assertEquals(data.length, new File(AppConfig.getDownloadsDirectoryFile(app), "movie.mp4").length());
    }

    @Test
    public void aPausedDownloadResumesWithARangeFromThePartialFilesLength() throws Exception {
        byte[] data = bytes(400_000);
        server.addFile("alice", null, "talk.mp3", data);
        server.holdDownloadsAfter(100_000);
        openDetail(startApp(), "talk.mp3").downloadButtonsView.fastDownloadButton.performClick();
        File saved = new File(AppConfig.getDownloadsDirectoryFile(app), "talk.mp3");
        TestApp.await(() -> saved.length() > 0);

        LocalFilesRow row = localFilesRow("talk.mp3");
        row.moreButton.performClick();
        // Pausing while the server holds leaves a partial file; the release afterwards lets the
        // held request end.
        TestApp.clickText(app.getString(R.string.pause));
        TestApp.await(() -> shadowOf(row.statusIcon.getDrawable()).getCreatedFromResId() == R.drawable.v3_ic_vector_file_state_paused);
        server.releaseDownloads();
        long partial = saved.length();
        // Because of the hold at 100,000 bytes, the partial file holds between 1 and 100,000
        // bytes.
        assertTrue(partial > 0 && partial <= 100_000);

        row.moreButton.performClick();
        TestApp.clickText(app.getString(R.string.resume));
        TestApp.await(() -> saved.length() == data.length && row.statusView.getText().toString().startsWith(row.item.getSizeText() + ", "));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // Resuming must ask for a range from the partial file's length and get 206; with 100,000
        // bytes saved the header is "bytes=100000-".
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().startsWith("/dl/") && r.status() == 206
                && ("bytes=" + partial + "-").equals(r.headers().get("range"))));
    }

    /** Opens the detail of another user's file through its link, as alice; returns the detail. */
    private FileDetailFragment openOthersFile(HomepageActivityV3 home, String slug) {
        assertTrue(IntentRouter.from(app).routeUri(home, Uri.parse("https://files.example/file/" + slug + "/x")));
        HomepageActivityV3 linked = Robolectric.buildActivity(HomepageActivityV3.class,
                nextStarted(home, i -> slug.equals(i.getStringExtra("slug"))))
                .create().start().postCreate(null).visible().get();
        TestApp.await(() -> linked.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FileDetailFragment);
        return (FileDetailFragment) linked.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void anotherUsersFilesDownloadFreeAtNoCostAndFastForTheirCredit() throws Exception {
        server.addUser("bob", "pw");
        byte[] data = bytes(3 * 1024);
        // addFile returns the file's slug, which the file links are built from.
        String free = server.addFile("bob", null, "album.zip", data), fast = server.addFile("bob", null, "song.mp3", data);
        // With 10 credits, the free download keeps 10 and the 3 KiB fast download takes 3 here,
        // leaving 7.
        server.user("alice").credit = 10;
        HomepageActivityV3 home = startApp();
        File dir = AppConfig.getDownloadsDirectoryFile(app);
        openOthersFile(home, free).downloadButtonsView.freeDownloadButton.performClick();
        TestApp.await(() -> new File(dir, "album.zip").length() == data.length);
        assertEquals(10, server.user("alice").credit);

        openOthersFile(home, fast).downloadButtonsView.fastDownloadButton.performClick();
        TestApp.await(() -> new File(dir, "song.mp3").length() == data.length);
        assertEquals(7, server.user("alice").credit);
        // Trailing slashes are removed, and the link requests must appear in this order: free,
        // then fast.
        assertEquals(List.of("/api/v5/file/download-link/free", "/api/v5/file/download-link/fast"), server.requestLog().stream()
                .map(ApiStubServer.LoggedRequest::path).filter(p -> p.contains("download-link")).map(p -> p.replaceAll("/$", "")).toList());
    }

    @Test
    public void aFastDownloadWithoutEnoughCreditEndsWithTheInsufficientCreditDialog() {
        server.addUser("bob", "pw");
        String slug = server.addFile("bob", null, "album.zip", bytes(5 * 1024));
        // 4 credits are too few for this fast download: the server answers 403 and no file request
        // is made.
        server.user("alice").credit = 4;
        FileDetailFragment detail = openOthersFile(startApp(), slug);
        detail.downloadButtonsView.fastDownloadButton.performClick();

        TestApp.await(() -> TestApp.findText(app.getString(R.string.insufficient_credit)) != null);
        // The dialog's charge button starts CreditListActivity; other starts are skipped over.
        TestApp.clickText(app.getString(R.string.charge_credit));
        assertTrue(nextStarted(detail.getActivity(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(CreditListActivity.class.getName())) != null);
        assertEquals(4, server.user("alice").credit);
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().endsWith("/download-link/fast") && r.status() == 403));
        assertTrue(server.requestLog().stream().noneMatch(r -> r.path().startsWith("/dl/")));
    }

    @Test
    public void aWifiOnlyDownloadOnAMobileNetworkEndsWithTheWifiMessage() {
        server.addFile("alice", null, "notes.txt", bytes(1000));
        PrefsUtils.putBoolean(app, "Gallator_downloadFileOnlyViaWifi", true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reports disconnected, so with the Wi-Fi-only setting the app shows its message
        // without asking the server for anything.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        openDetail(startApp(), "notes.txt").downloadButtonsView.fastDownloadButton.performClick();

        TestApp.await(() -> TestApp.findText(app.getString(R.string.downloads_uploads_enabled_only_via_wifi)) != null);
        assertTrue(server.requestLog().stream().noneMatch(r -> r.path().contains("download-link") || r.path().startsWith("/dl/")));
        assertFalse(new File(AppConfig.getDownloadsDirectoryFile(app), "notes.txt").exists());
    }

    @Test
    public void inLocalFilesAFailedDownloadIsDownloadedAgainOpenedThenDeleted() throws Exception {
        byte[] data = bytes(50_000);
        server.addFile("alice", null, "scan.pdf", data);
        File dir = AppConfig.getDownloadsDirectoryFile(app), saved = new File(dir, "scan.pdf");
        // Zero free and available blocks make the space check fail, so the first download stops
        // with the insufficient space message.
        ShadowStatFs.registerStats(dir, 1000, 0, 0);
        openDetail(startApp(), "scan.pdf").downloadButtonsView.fastDownloadButton.performClick();
        TestApp.await(() -> TestApp.findText(app.getString(R.string.insufficient_space_msg)) != null);
        assertFalse(saved.exists());

        // Space is restored before download again is used from local files.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        LocalFilesActivity localFiles = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        RecyclerView list = localFiles.findViewById(R.id.files_list);
        LocalFilesRow row = localFilesRow(list, "scan.pdf");
        row.moreButton.performClick();
        TestApp.clickText(app.getString(R.string.download_again));
        TestApp.await(() -> saved.length() == data.length && row.statusView.getText().toString().startsWith(row.item.getSizeText() + ", "));

        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter viewsFiles = new IntentFilter(Intent.ACTION_VIEW);
        viewsFiles.addCategory(Intent.CATEGORY_DEFAULT);
        viewsFiles.addDataScheme("content");
        viewsFiles.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // A viewer for PDF content URIs is registered so that the open-with intent has an activity
        // to resolve to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, viewsFiles);
        // Drains earlier starts, so the next intent read is the one from open with.
        while (shadowOf(localFiles).getNextStartedActivity() != null) { }
        row.moreButton.performClick();
        TestApp.clickText(app.getString(R.string.open_with));
        Intent opened = shadowOf(localFiles).getNextStartedActivity();
        // The file is shared through the app's provider authority (package name plus ".provider");
        // the three parts are compared as one string so a failure shows them all.
        assertEquals(Intent.ACTION_VIEW + " " + app.getPackageName() + ".provider scan.pdf",
                opened.getAction() + " " + opened.getData().getAuthority() + " " + opened.getData().getLastPathSegment());

        row.moreButton.performClick();
        TestApp.clickText(app.getString(R.string.delete));
        // Deleting removes both the file and its row.
        TestApp.await(() -> !saved.exists() && list.getChildCount() == 0);
        assertEquals(6011, row.item.refreshState(app));
    }

    @Test
    public void aDownloadCutOffAtTheLastExitGoesOnFromItsPartialFileAtLogin() throws Exception {
        byte[] data = bytes(200_000);
        String slug = server.addFile("alice", null, "backup.tar", data);
        File dir = AppConfig.getDownloadsDirectoryFile(app), saved = new File(dir, "backup.tar");
        // Writes the first 70,000 of the 200,000 bytes as the partial file left at exit.
        Files.write(saved.toPath(), Arrays.copyOf(data, 70_000));
        ApiClient record = new ApiClient(app, server.user("alice").id);
        ContentValues row = new ContentValues();
        row.put("gallator_id", slug);
        row.put("state", 6009);
        row.put("local_file_path", Uri.fromFile(saved).toString());
        row.put("fli_data", "{\"slug\":\"" + slug + "\",\"name\":\"backup.tar\",\"size\":200000,\"download_type\":\"Paid\"}");
        // Inserts the download record the app reads at login, pointing at the partial file and
        // carrying the file's slug, name and size.
        record.helper.getWritableDatabase().insert(ApiClient.TABLE, null, row);
        // Closes this helper so the app opens the database on its own.
        record.helper.close();

        startApp();
        TestApp.await(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // The resumed request asks for everything after the partial file's 70,000 bytes and gets
        // 206.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().equals("/dl/" + slug) && r.status() == 206
                && "bytes=70000-".equals(r.headers().get("range"))));
    }

    @Test
    public void whenTheSettingAsksTheDownloadGoesIntoTheFolderChosenInTheStoragePicker() throws Exception {
        byte[] data = bytes(20_000);
        server.addFile("alice", null, "map.png", data);
        PrefsUtils.putBoolean(app, "Gallator_askForPathWhenDownload", true);
        File folder = new File(app.getFilesDir(), "Maps");
        folder.mkdirs();
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        HomepageActivityV3 home = startApp();
        FileDetailFragment detail = openDetail(home, "map.png");
        // the picker is offered before Android 10 (Q) only
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        Intent pick, picked;
        try {
            detail.downloadButtonsView.fastDownloadButton.performClick();
            pick = nextStarted(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(SelectStorageActivity.class.getName()));
            SelectStorageActivity storage = Robolectric.buildActivity(SelectStorageActivity.class, pick).setup().get();
            storage.findViewById(R.id.custom_folder).performClick();
            Intent chooser = nextStarted(storage, i -> i.getComponent() != null && i.getComponent().getClassName().equals(FileChooserActivity.class.getName()));
            // Delivers the chooser's result with the folder's URI, as if the user had picked that
            // folder.
            shadowOf(storage).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
            storage.findViewById(R.id.ok).performClick();
            picked = shadowOf(storage).getResultIntent();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // The picker's result goes back to home under the intent that started it, which starts the
        // download into the chosen folder.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);

        File saved = new File(folder, "map.png");
        TestApp.await(() -> saved.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // The file goes only to the chosen folder, not to the default downloads folder.
        assertFalse(new File(AppConfig.getDownloadsDirectoryFile(app), "map.png").exists());
    }
}
