/*
 * Tests auto-upload end to end: turning it on from settings with a folder, the first upload of
 * existing photos, later photos only, photos already on the server, overflow into numbered
 * folders, turning it off, logging out, and dismissing or changing the folder. Before each test,
 * real service binding is switched on, the database singleton is reset and a content provider is
 * registered under the media store authority. Photos come from takePhoto, which inserts a row,
 * writes its bytes and notifies observers. The waits use awaitCommitted, which needs both the
 * expected file count and the provider's committing flag to be false.
 */
package cz.gallator.app.v3.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestApp.clickText;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.session.AppConfig;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadService;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFileDao;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFileDatabase;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

/**
 * Auto-upload from the settings screen. Services are bound for real (Android creates them on
 * the bind); the media store is a small provider that keeps the photos a camera saves.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest extends AppTest {
    /**
     * Set by openSettings in turnOnWithCameraFolder or in the test itself.
     */
    private HomepageActivityV3 home;
    /**
     * Slug of the Camera folder created in startServer for every test.
     */
    private String camera;

    /** The media store: rows as the camera inserts them, the bytes in files under the cache. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<Object[]> rows = new CopyOnWriteArrayList<>(); // scans read it on other threads
        /**
         * The order matters: takePhoto reads the path at index 2, and query overwrites the size at
         * index 4.
         */
        static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE};

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(COLUMNS);
            // Only image-media URIs return rows. The bare collection URI has three path segments
            // and returns every row; an item URI such as .../media/2 returns only the row whose id
            // is 2.
            boolean images = uri.getPath().startsWith("/external/images/media");
            for (Object[] row : rows)
                if (images && (uri.getPathSegments().size() == 3 || uri.getLastPathSegment().equals(row[0].toString()))) {
                    Object[] r = row.clone();
                    // insert stores size 0 before any bytes exist, so the size is read from the
                    // file on each query. Queried before its bytes are written, a row reports 0.
                    r[4] = new File((String) row[2]).length();
                    c.addRow(r);
                }
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids are 1, 2, 3 in insert order.
            long id = rows.size() + 1;
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File dir = new File(getContext().getCacheDir(), "DCIM");
            dir.mkdirs();
            File file = new File(dir, name);
            // The modified date is the current second plus the id, so two photos taken in the same
            // second still get rising dates: at second 1000, ids 1 and 2 get 1001 and 1002.
            rows.add(new Object[]{id, name, file.getPath(), System.currentTimeMillis() / 1000 + id, 0L});
            Uri item = ContentUris.withAppendedId(uri, id);
            // Readers get the file's bytes (a ParcelFileDescriptor can't be closed on this JVM).
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    @Override
    public void startServer() throws Exception {
        // Set before the base setup so that services bound from then on are created for real.
        System.setProperty("robolectric.bindRealServices", "true");
        // Clears the static database instance so that a database kept from an earlier test is not
        // reused.
        ReflectionHelpers.setStaticField(AutoUploadMediaStoreFileDatabase.class, "instance", null);
        super.startServer();
        // Registered under MediaStore.AUTHORITY, so the app's media store queries and inserts
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        camera = server.addFolder("alice", null, "Camera");
    }

    @After
    @Override
    public void stopServer() {
        // Cleared so that later tests do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
        super.stopServer();
    }

    /** Saves a photo as the camera app does: a media store row, then its bytes, then the change notice. */
    private void takePhoto(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The insert returns the item URI, and querying it gives the row whose column 2 is the
        // file path. The bytes ("jpeg " plus the name) are written there before observers are
        // notified.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            Files.write(new File(row.getString(2)).toPath(), ("jpeg " + name).getBytes());
        }
        app.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Collects alice's files in one folder, sorted so that they can be compared with a fixed list.
     */
    private List<String> namesIn(String folderSlug) {
        List<String> names = new ArrayList<>();
        for (ApiStubServer.FileItem f : server.files("alice")) if (f.folderSlug.equals(folderSlug)) names.add(f.name);
        names.sort(null); // a batch's files upload side by side, in no set order
        return names;
    }

    /** The folder picker that the settings screen shows. */
    private MyFilesFragment.SelectFolderDialog picker() {
        // Looked up by tag once it exists, then awaited until its view and embedded file list are
        // ready.
        TestApp.await(() -> home.getSupportFragmentManager().findFragmentByTag("my_files_select_folder") != null);
        MyFilesFragment.SelectFolderDialog picker = (MyFilesFragment.SelectFolderDialog) home.getSupportFragmentManager().findFragmentByTag("my_files_select_folder");
        TestApp.await(() -> picker.getView() != null && picker.filesFragment != null);
        return picker;
    }

    /** In the shown folder picker, opens the folder and confirms it. */
    private void pick(String name, String slug) {
        MyFilesFragment.SelectFolderDialog picker = picker();
        clickText(name);
        // Confirming before the picker has entered the folder would pick the folder shown before.
        // Idling the main looper lets the confirmation's callbacks run.
        TestApp.await(() -> picker.filesFragment.currentFolder != null && slug.equals(picker.filesFragment.currentFolder.slug));
        picker.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings, the auto-upload checkbox, then the folder picker: Camera, confirm. */
    private CheckBox turnOnWithCameraFolder() {
        home = TestApp.openSettings(app, server, "alice");
        CheckBox box = home.findViewById(R.id.auto_upload_enabled);
        // Checking the box opens the folder picker, which pick then answers.
        box.performClick();
        pick("Camera", camera);
        return box;
    }

    private void awaitCommitted(String... names) {
        AutoUploadProvider provider = AutoUploadProvider.getInstance(app);
        // Both the file count and the provider's committing flag must settle. Callers pass names
        // in sorted order, because namesIn sorts.
        TestApp.await(() -> namesIn(camera).size() == names.length && !provider.committing);
        assertEquals(List.of(names), namesIn(camera));
    }

    @Test
    public void turnedOnItUploadsThePhotosOnceToTheChosenFolderAndThenOnlyNewOnes() throws Exception {
        takePhoto("IMG_1.jpg");
        takePhoto("IMG_2.jpg");
        CheckBox box = turnOnWithCameraFolder();
        assertTrue(box.isChecked());
        assertEquals("Camera", ((TextView) home.findViewById(R.id.auto_upload_folder)).getText().toString());
        assertEquals(camera, AppConfig.getAutoUploadFolder(app).slug);
        awaitCommitted("IMG_1.jpg", "IMG_2.jpg");
        // The uploaded content is the bytes takePhoto wrote.
        assertEquals("jpeg IMG_2.jpg", new String(server.files("alice").stream().filter(f -> f.name.equals("IMG_2.jpg")).findFirst().get().data));

        takePhoto("IMG_3.jpg");
        awaitCommitted("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        // Three files in all: the two earlier photos were not uploaded again when the third
        // arrived.
        assertEquals(3, server.files("alice").size());
    }

    @Test
    public void theNextHomeStartRunsItAgainAndUploadsOnlyTheNewPhoto() throws Exception {
        takePhoto("IMG_1.jpg");
        turnOnWithCameraFolder();
        awaitCommitted("IMG_1.jpg");
        // The request log is cleared so that only the new start is checked. The wait needs a
        // depth=-1 file-list request on Camera, which shows that the run started again, before the
        // next photo is taken.
        server.clearRequestLog();
        TestApp.openHome(app, server, "alice");
        TestApp.await(() -> server.requestLog().stream().anyMatch(r -> r.path().endsWith(camera + "/file-list") && r.query().contains("depth=-1")));
        takePhoto("IMG_2.jpg");
        awaitCommitted("IMG_1.jpg", "IMG_2.jpg");
        assertEquals(2, server.files("alice").size());
    }

    @Test
    public void photosAlreadyInTheFolderAreSkipped() throws Exception {
        // A file named IMG_1.jpg with other bytes is already in Camera.
        server.addFile("alice", camera, "IMG_1.jpg", "uploaded before".getBytes());
        takePhoto("IMG_1.jpg");
        takePhoto("IMG_2.jpg");
        turnOnWithCameraFolder();
        awaitCommitted("IMG_1.jpg", "IMG_2.jpg");
        // Index 0 is the file seeded first, and it keeps its original bytes, so the photo with the
        // same name was skipped.
        assertEquals("uploaded before", new String(server.files("alice").get(0).data));
        assertEquals(2, server.files("alice").size());
    }

    @Test
    public void turnedOffTheServiceStopsAndPhotosAreNoLongerWatched() throws Exception {
        takePhoto("IMG_1.jpg");
        CheckBox box = turnOnWithCameraFolder();
        awaitCommitted("IMG_1.jpg");
        // While enabled, the service connection is bound.
        AutoUploadService.AutoUploadConnection connection = AutoUploadService.AutoUploadConnection.fromContext(app);
        assertTrue(connection.bound);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.isAutoUploadEnabled(app));
        assertFalse(connection.bound);
        // After unchecking, the shadow records the unbind of this connection, and no observer is
        // left on the images URI.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection.connection));
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void loggingOutTurnsAutoUploadOffAndForgetsFolderAndIndex() throws Exception {
        takePhoto("IMG_1.jpg");
        turnOnWithCameraFolder();
        awaitCommitted("IMG_1.jpg");
        // One photo was uploaded, so the index holds one row.
        AutoUploadMediaStoreFileDao dao = AutoUploadMediaStoreFileDatabase.create(app).mediaStoreFileDao();
        assertEquals(1, indexed(dao));
        home.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.isAutoUploadEnabled(app));
        assertNull(AppConfig.getAutoUploadFolder(app));
        assertFalse(AutoUploadService.AutoUploadConnection.fromContext(app).bound);
        // Settings and binding are checked right after the logout, but the index is awaited, since
        // it is cleared through the database.
        TestApp.await(() -> indexed(dao) == 0);
    }

    @Test
    public void aFullFolderIsContinuedInANewNumberedFolderInsideIt() throws Exception {
        // With 9999 files already in Camera, the two photos go to a new folder instead.
        for (int i = 0; i < 9999; i++) server.addFile("alice", camera, "old" + i + ".jpg", new byte[0]);
        takePhoto("IMG_1.jpg");
        takePhoto("IMG_2.jpg");
        turnOnWithCameraFolder();
        // The new folder is the third in the server's list. The wait also needs both photos to be
        // in it.
        TestApp.await(() -> server.folders("alice").size() == 3 && namesIn(server.folders("alice").get(2).slug).size() == 2);
        ApiStubServer.Folder next = server.folders("alice").get(2);
        // Named Camera-1 and created inside Camera.
        assertEquals("Camera-1 " + camera, next.name + " " + next.parentSlug);
        assertEquals(List.of("IMG_1.jpg", "IMG_2.jpg"), namesIn(next.slug));
        assertEquals(9999, namesIn(camera).size());
    }

    @Test
    public void theNewNumberedFolderFollowsTheHighestNumberNotTheLastName() throws Exception {
        for (int i = 0; i < 9999; i++) server.addFile("alice", camera, "old" + i + ".jpg", new byte[0]);
        // With Camera-9 and Camera-10 present, the next folder is Camera-11: one above the highest
        // number, not derived from whichever name comes last.
        server.addFolder("alice", camera, "Camera-9");
        server.addFolder("alice", camera, "Camera-10");
        takePhoto("IMG_1.jpg");
        takePhoto("IMG_2.jpg");
        turnOnWithCameraFolder();
        TestApp.await(() -> server.folders("alice").size() == 5);
        assertEquals("Camera-11", server.folders("alice").get(4).name);
    }

    @Test
    public void dismissingThePickerLeavesAutoUploadOff() {
        home = TestApp.openSettings(app, server, "alice");
        CheckBox box = home.findViewById(R.id.auto_upload_enabled);
        box.performClick();
        // Dismissing the picker unchecks the box and leaves no folder and no bound service.
        picker().getView().findViewById(R.id.dismiss_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
        assertFalse(AppConfig.isAutoUploadEnabled(app));
        assertNull(AppConfig.getAutoUploadFolder(app));
        assertFalse(AutoUploadService.AutoUploadConnection.fromContext(app).bound);
    }

    @Test
    public void theFolderRowSendsLaterPhotosToTheFolderChosenThere() throws Exception {
        String phone = server.addFolder("alice", null, "Phone");
        turnOnWithCameraFolder();
        TextView row = home.findViewById(R.id.auto_upload_folder);
        // The folder row reopens the picker. The photo taken afterwards lands in Phone, and Camera
        // stays empty.
        row.performClick();
        pick("Phone", phone);
        assertEquals("Phone", row.getText().toString());
        takePhoto("IMG_1.jpg");
        AutoUploadProvider provider = AutoUploadProvider.getInstance(app);
        TestApp.await(() -> namesIn(phone).size() == 1 && !provider.committing);
        assertEquals(List.of("IMG_1.jpg"), namesIn(phone));
        assertTrue(namesIn(camera).isEmpty());
    }

    private static int indexed(AutoUploadMediaStoreFileDao dao) {
        // Runs the DAO query on an RxJava io thread and blocks for the row count.
        return Single.fromCallable(() -> dao.findAll(-1).size()).subscribeOn(Schedulers.io()).blockingGet();
    }
}
