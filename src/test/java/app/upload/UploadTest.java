/*
 * Tests uploads end to end against the stub server: picking files through the content proxy,
 * saving a partly failed batch as private, cancelling a running upload, listing earlier batches,
 * hitting the quota, sharing into the app from elsewhere and taking a photo through the camera
 * proxy. Each test starts from the home screen, feeds results back into activities by hand because
 * Robolectric does not run started activities, and then checks both the screen and what the server
 * stored.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestApp.clickText;
import static testing.TestApp.findText;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cz.gallator.app.MainActivity;
import cz.gallator.app.R;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.upload.TakePhotoProxyActivity;
import cz.gallator.app.v3.upload.UploadGetContentProxyActivity;
import cz.gallator.app.v3.upload.service.UploadService;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric does not bind real services, so a created UploadService is registered for
        // the bind the app makes; its binder is what the app receives.
        Intent bind = new Intent(app, UploadService.class);
        UploadService service = Robolectric.buildService(UploadService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.onBind(bind));
    }

    /** Home, then the bottom bar's Upload item; returns the upload screen. */
    private UploadFragment openUpload(HomepageActivityV3 home) {
        // Waits for the fragment switch that follows the bottom bar click.
        home.findViewById(R.id.menu_upload).performClick();
        TestApp.await(() -> home.getCurrentFragment() instanceof UploadFragment);
        return (UploadFragment) home.getCurrentFragment();
    }

    /**
     * Writes the text into the app's cache directory and returns a file URI to it that a picker
     * result can carry.
     */
    private Uri file(String name, String text) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return Uri.fromFile(f);
    }

    @Test
    public void uploadsTwoPickedFilesIntoTheRootFolder() throws Exception {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        UploadFragment upload = openUpload(home);
        upload.getView().findViewById(R.id.add_files).performClick();
        clickText(app.getString(R.string.upload_photos_and_videos));
        // The picker goes through the proxy activity for a result; its intent is needed to return
        // the pick.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UploadGetContentProxyActivity.class.getName(), picker.intent.getComponent().getClassName());
        Intent picked = new Intent();
        // Two files in one ClipData, as a multi-select picker returns them.
        ClipData clip = ClipData.newRawUri("files", file("a.txt", "first file"));
        clip.addItem(new ClipData.Item(file("b.txt", "second file, longer")));
        picked.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        TestApp.await(() -> findText(app.getString(R.string.upload_was_saved)) != null);
        List<String> names = new ArrayList<>();
        for (ApiStubServer.FileItem f : server.files("alice")) names.add(f.name + "@" + f.folderSlug);
        String root = server.user("alice").rootSlug;
        // Both files land in the root folder in the order they were picked.
        assertEquals(List.of("a.txt@" + root, "b.txt@" + root), names);
        assertEquals("second file, longer", new String(server.files("alice").get(1).data));
        // The second pending row is checked against the uploaded status text.
        PendingUploadRow row = (PendingUploadRow) upload.pendingUploadsView.expandableContainer.getChildAt(1);
        assertEquals(app.getString(R.string.uploaded), row.statusView.getText().toString());
        // Finishing the batch confirms it on the server.
        assertEquals("confirmed", server.uploadBatch(upload.uploadLink).status);
    }

    @Test
    public void saveButtonSavesTheUploadedPartOfABatchAsPrivate() throws Exception {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        UploadFragment upload = openUpload(home);
        upload.getView().findViewById(R.id.add_files).performClick();
        clickText(app.getString(R.string.upload_photos_and_videos));
        ClipData clip = ClipData.newRawUri("files", file("ok.txt", "arrives"));
        // A URI to a file that is never written, so only the first item can upload.
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(app.getCacheDir(), "gone.txt"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        View save = upload.pendingUploadsView.getSaveButton();
        // The save button appears once the batch has stopped with one file sent, checked just
        // below.
        TestApp.await(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(1, server.uploadBatch(upload.uploadLink).fileSlugs.size());
        save.performClick();
        TestApp.await(() -> findText(app.getString(R.string.upload_was_saved)) != null);
        ApiStubServer.UploadBatch batch = server.uploadBatch(upload.uploadLink);
        // Saving confirms the batch, marks it and its file private, and leaves one pending row.
        assertEquals("confirmed private", batch.status + " " + batch.privacy);
        assertEquals("private", server.file(batch.fileSlugs.get(0)).privacy);
        assertEquals(1, upload.pendingUploadsView.expandableContainer.getChildCount());
    }

    @Test
    public void cancelledUploadStopsAndTheServerKeepsNoFile() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        UploadFragment upload = openUpload(home);
        // A file that hands out 1000 bytes, then waits for the test (as a disk read does, deaf to
        // interrupts), then 1000 more; the upload closes it twice: after the body and after the answer.
        CountDownLatch halfRead = new CountDownLatch(1), release = new CountDownLatch(1), closed = new CountDownLatch(2);
        // A content URI served by the stream registered below, so the upload reads it through the
        // content resolver.
        Uri uri = Uri.parse("content://slow.files/slow.bin");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new InputStream() {
            int left = 2000;
            @Override public int read() { byte[] one = new byte[1]; return read(one, 0, 1) < 0 ? -1 : one[0]; }
            @Override public int read(byte[] b, int off, int len) {
                // At the halfway point, signals the test and blocks until released, retrying on
                // interrupt so a cancel cannot cut the wait short.
                if (left == 1000) {
                    halfRead.countDown();
                    while (release.getCount() > 0) try { release.await(); } catch (InterruptedException ignored) { }
                }
                // Reads stop at the 1000-byte boundary: with 2000 left and a buffer of at least
                // 1000 it returns 1000; after release, 1000 more; then 0 becomes -1 for end of
                // stream.
                int n = Math.min(len, left > 1000 ? left - 1000 : left);
                left -= n;
                return n == 0 ? -1 : n;
            }
            @Override public void close() { closed.countDown(); }
        });
        upload.getView().findViewById(R.id.add_files).performClick();
        clickText(app.getString(R.string.upload_photos_and_videos));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestApp.await(() -> halfRead.getCount() == 0);
        // Takes the service before cancelling, so the test can wait on its task list.
        UploadService service = upload.uploadManager.service.get();
        upload.cancelUploads();
        // The task list empties while the read is still blocked; only then is the stream released.
        TestApp.await(service.uploadTasks::isEmpty);
        release.countDown();
        // Both closes must happen, and the server must hold no file from the half-sent upload.
        TestApp.await(() -> closed.getCount() == 0);
        assertEquals(List.of(), server.files("alice"));
    }

    @Test
    public void listsEarlierBatchesAndExpandsOne() {
        String root = server.user("alice").rootSlug;
        // Two earlier batches, each of one file, added oldest first.
        server.addUploadBatch("alice", root, server.addFile("alice", root, "old.jpg", new byte[10]));
        server.addUploadBatch("alice", root, server.addFile("alice", root, "new.jpg", new byte[20]));
        UploadFragment upload = openUpload(TestApp.openHome(app, server, "alice"));
        // Waits for five children in the item container; the one at index 4 holds the older batch.
        TestApp.await(() -> findText("new.jpg") != null && upload.itemContainer.getChildCount() == 5);
        UploadBatchView older = (UploadBatchView) upload.itemContainer.getChildAt(4);
        // A batch starts collapsed; its files load only when expanded.
        assertEquals(0, older.expandableContainer.getChildCount());
        older.expandButton.performClick();
        TestApp.await(() -> findText("old.jpg") != null);
        assertEquals("old.jpg", ((UploadedFileRow) older.expandableContainer.getChildAt(0)).nameView.getText().toString());
    }

    @Test
    public void uploadPastTheQuotaShowsTheDiskFullDialog() throws Exception {
        // A 100-byte file against a 100-byte quota leaves no room for the new upload.
        server.addFile("alice", null, "big.bin", new byte[100]);
        server.setUploadQuota("alice", 100);
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        UploadFragment upload = openUpload(home);
        upload.getView().findViewById(R.id.add_files).performClick();
        clickText(app.getString(R.string.upload_photos_and_videos));
        Intent picked = new Intent().setData(file("c.txt", "too much"));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        TestApp.await(() -> findText(app.getString(R.string.cloud_disk_full_message)) != null);
        // Only the seeded file remains, and the dialog's increase button opens the credit list.
        assertEquals(1, server.files("alice").size());
        clickText(app.getString(R.string.increase));
        assertEquals(CreditListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedFileIsUploadedToTheFolderPickedForIt() throws Exception {
        String photos = server.addFolder("alice", null, "Photos");
        TestApp.openHome(app, server, "alice");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file("shared.txt", "shared text"));
        // Android offers the app in the share sheet: its manifest filters take a file or several
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(several, 0).activityInfo.name);
        ActivityController<MainActivity> sender = Robolectric.buildActivity(MainActivity.class, share.setClassName(app, MainActivity.class.getName()));
        shadowOf(sender.get()).setIsTaskRoot(false); // a share starts the app in the sending app's task
        sender.setup();
        Intent next;
        // Drains started activities until the one carrying upload_file_urls, which should be the
        // home screen opening the upload.
        do next = shadowOf(app).getNextStartedActivity(); while (next != null && !next.hasExtra("upload_file_urls"));
        assertNotNull("the share did not open the upload screen", next);
        HomepageActivityV3 home = Robolectric.buildActivity(HomepageActivityV3.class, next).create().start().postCreate(null).visible().get();
        // The shared file first asks for a target folder in a dialog.
        MyFilesFragment.SelectFolderDialog picker = (MyFilesFragment.SelectFolderDialog) home.getSupportFragmentManager().findFragmentByTag("my_files_select_folder");
        clickText("Photos");
        // Tapping Photos navigates into it; the wait ends when that folder is current, before
        // confirming.
        TestApp.await(() -> picker.filesFragment.currentFolder != null && photos.equals(picker.filesFragment.currentFolder.slug));
        picker.getView().findViewById(R.id.confirm_button).performClick();
        TestApp.await(() -> findText(app.getString(R.string.upload_was_saved)) != null);
        ApiStubServer.FileItem f = server.files("alice").get(0);
        assertEquals("shared.txt shared text " + photos, f.name + " " + new String(f.data) + " " + f.folderSlug);
    }

    @Test
    public void photoTakenThroughTheCameraProxyIsUploaded() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        UploadFragment upload = openUpload(home);
        upload.getView().findViewById(R.id.add_files).performClick();
        clickText(app.getString(R.string.take_photo));
        ShadowActivity.IntentForResult toProxy = shadowOf(home).getNextStartedActivityForResult();
        // The proxy itself starts the camera for a result; it is driven by hand to relay the
        // photo.
        ActivityController<TakePhotoProxyActivity> proxy = Robolectric.buildActivity(TakePhotoProxyActivity.class, toProxy.intent).setup();
        ShadowActivity.IntentForResult toCamera = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", toCamera.intent.getAction());
        // An 8 by 8 bitmap returned in the data extra, as a camera thumbnail.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(proxy.get()).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(proxy.get().isFinishing());
        // The proxy's own result is passed back to home, which starts the upload.
        shadowOf(home).receiveResult(toProxy.intent, shadowOf(proxy.get()).getResultCode(), shadowOf(proxy.get()).getResultIntent());
        TestApp.await(() -> findText(app.getString(R.string.upload_was_saved)) != null);
        ApiStubServer.FileItem f = server.files("alice").get(0);
        // The name must be picture followed by an 8-digit and a 6-digit group, and the data must
        // start with the JPEG marker bytes FF D8.
        assertTrue(f.name, f.name.matches("picture\\d{8}_\\d{6}\\.jpg"));
        assertEquals((byte) 0xFF, f.data[0]);
        assertEquals((byte) 0xD8, f.data[1]);
    }
}
