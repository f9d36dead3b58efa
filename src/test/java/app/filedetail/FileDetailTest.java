/*
 * Drives the file detail screen end to end against the stub API server: each test seeds files,
 * comments or users on the server, opens the detail by tapping a row in the file list or by
 * routing a file link, then checks the shown views and the requests the server logged.
 * TestApp.await polls until the app's asynchronous loads settle, so assertions run only after the
 * matching views or requests exist.
 */
package app.filedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import callbacks.IntentRouter;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class FileDetailTest extends AppTest {

    /**
     * Returns the detail fragment only once its view has been created; callers poll on this so a
     * fragment that was added but not yet laid out is not returned.
     */
    private static FileDetailFragment shownDetail(HomepageActivityV3 home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f instanceof FileDetailFragment && f.getView() != null ? (FileDetailFragment) f : null;
    }

    /**
     * Walks the view tree depth-first and matches any TextView whose text contains the given
     * string, so partial matches such as a single size digit count.
     */
    private static boolean hasText(View root, String text) {
        if (root instanceof TextView) return ((TextView) root).getText().toString().contains(text);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Home of alice, then a tap on the named file's row in my files. */
    private FileDetailFragment openFromMyFiles(String name) {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        RecyclerView list = home.findViewById(R.id.files_list);
        // Waits until the list has bound a row showing the name, since the file list loads
        // asynchronously.
        TestApp.await(() -> list.getChildCount() > 0 && hasText(list, name));
        View row = null;
        // Keeps the last row whose text contains the name.
        for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), name)) row = list.getChildAt(i);
        row.findViewById(R.id.content).performClick();
        TestApp.await(() -> shownDetail(home) != null);
        return shownDetail(home);
    }

    /** Home of alice, then a file/<slug> link, which opens home again with the detail. */
    private FileDetailFragment openFromLink(String slug) {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        // Routing must report success; the detail then appears only in the home activity that the
        // routing starts, which is built by hand below.
        assertTrue(IntentRouter.from(app).routeUri(home, Uri.parse("https://files.example/file/" + slug + "/x")));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Robolectric does not launch started activities, so the recorded intent is driven through
        // its lifecycle here.
        HomepageActivityV3 linked = Robolectric.buildActivity(HomepageActivityV3.class, next).create().start().postCreate(null).visible().get();
        TestApp.await(() -> shownDetail(linked) != null);
        return shownDetail(linked);
    }

    @Test
    public void aTapOnAFileRowInMyFilesOpensItsDetailWithNameSizeAndDetails() {
        // A 2048-byte file, so the size text shown anywhere in the detail is expected to contain
        // the digit 2.
        String slug = server.addFile("alice", server.user("alice").rootSlug, "report.pdf", new byte[2048]);
        FileDetailFragment detail = openFromMyFiles("report.pdf");
        assertEquals("report.pdf", detail.titleView.getText().toString());
        assertEquals(slug, detail.fileInfo.slug);
        assertTrue(hasText(detail.fileDetailView, "pdf"));
        assertTrue(hasText(detail.getView(), "2"));
        TestApp.await(() -> server.requestLog().stream().anyMatch(r -> r.path().contains("/files/" + slug + "/capabilities")));
    }

    @Test
    public void aFileLinkOpensTheFilesDetailInHome() {
        String slug = server.addFile("alice", server.user("alice").rootSlug, "clip.mp4", new byte[4096]);
        assertEquals("clip.mp4", openFromLink(slug).titleView.getText().toString());
        // The file was loaded through the v7 file endpoint, with or without a trailing slash.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().endsWith("v7/file/" + slug) || r.path().endsWith("v7/file/" + slug + "/")));
    }

    @Test
    public void moreDetailsShowAnArchivesItems() throws Exception {
        // Builds a zip in memory with one file and one directory entry, so the parameter list
        // should produce exactly two rows.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("notes.txt"));
            zip.write(new byte[1500]);
            zip.putNextEntry(new java.util.zip.ZipEntry("photos/"));
        }
        String slug = server.addFile("alice", server.user("alice").rootSlug, "pack.zip", bytes.toByteArray());
        FileDetailFragment detail = openFromMyFiles("pack.zip");

        detail.fileDetailView.moreDetailsView.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup params = dialog.findViewById(R.id.params_container);
        // The dialog fills its rows only after the parameter-list request returns.
        TestApp.await(() -> params.getChildCount() == 2);
        assertTrue(hasText(params, "notes.txt") && hasText(params, "photos"));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().contains("v7/file/" + slug + "/parameter-list")));
    }

    @Test
    public void theDetailShowsCommentsAndTheNextPageAtTheEndOfTheScroll() {
        String slug = server.addFile("alice", server.user("alice").rootSlug, "song.mp3", new byte[100]);
        // 55 comments, five more than the 50 the first page is expected to hold.
        for (int i = 1; i <= 55; i++) server.addComment(slug, "alice", "comment " + i);
        FileDetailFragment detail = openFromMyFiles("song.mp3");
        android.view.ViewGroup comments = detail.commentsLayout.container;
        TestApp.await(() -> comments.getChildCount() == 50);
        assertTrue(hasText(comments, "comment 50") && !hasText(comments, "comment 51"));

        // Scrolling far past the bottom makes the endless scroll load the next page, requested
        // with offset 50.
        detail.getView().<cz.gallator.app.utils.views.infiniteloading.EndlessScrollView>findViewById(R.id.scroll).scrollTo(0, 100000);
        TestApp.await(() -> comments.getChildCount() == 55);
        assertTrue(hasText(comments, "comment 55"));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.path().contains(slug) && r.path().contains("comment-list") && r.query() != null && r.query().contains("offset=50")));
    }

    @Test
    public void aLikeOfAnothersFileCountsOnTheServer() {
        server.addUser("bob", "pw");
        String slug = server.addFile("bob", null, "song.mp3", new byte[100]);
        // The file belongs to another user, so the like is expected to work once canVote turns
        // true.
        cz.gallator.app.v3.filedetail.LikeLayout likes = openFromLink(slug).likeLayout;
        TestApp.await(() -> likes.canVote);
        assertEquals("0", likes.counterText.getText().toString());

        likes.likeButton.performClick();
        // The counter text changes from 0 to +1 after the vote.
        TestApp.await(() -> "+1".equals(likes.counterText.getText().toString()));
        assertEquals(1, server.likes(slug));
    }

    @Test
    public void aTapOnTheImageOpensItInTheFullscreenGallery() {
        String slug = server.addFile("alice", server.user("alice").rootSlug, "photo.jpg", new byte[300]);
        FileDetailFragment detail = openFromMyFiles("photo.jpg");

        // Tapping the thumbnail starts the fullscreen gallery, which is built by hand from the
        // recorded intent.
        detail.thumbDefaultView.performClick();
        Intent next = shadowOf(detail.getActivity()).getNextStartedActivity();
        cz.gallator.app.v3.gallery.FullscreenGalleryActivity gallery = Robolectric.buildActivity(cz.gallator.app.v3.gallery.FullscreenGalleryActivity.class, next).setup().get();
        assertEquals(1, gallery.pager.getAdapter().getCount());
        // The gallery holds one image whose text ends with the file's download path.
        assertTrue(((app.media.ImageItem) ((cz.gallator.app.v3.gallery.FullscreenGalleryActivity.GalleryPagerAdapter) gallery.pager.getAdapter()).items.get(0)).text.endsWith("/dl/" + slug));
    }

    @Test
    public void ownFilesCannotBeRatedAndNoVoteIsSent() {
        String slug = server.addFile("alice", server.user("alice").rootSlug, "mine.mp3", new byte[100]);
        FileDetailFragment detail = openFromMyFiles("mine.mp3");
        // Waits for the capabilities request so the tap below happens after the detail has asked
        // the server about the file.
        TestApp.await(() -> server.requestLog().stream().anyMatch(r -> r.path().contains("/files/" + slug + "/capabilities")));

        detail.likeLayout.likeButton.performClick();
        // A message saying own files cannot be rated appears somewhere in the window, no vote
        // request is logged and the server count stays at zero.
        TestApp.await(() -> hasText(detail.getActivity().getWindow().getDecorView(), app.getString(R.string.you_cannot_rate_your_own_files)));
        assertEquals("0", detail.likeLayout.counterText.getText().toString());
        assertTrue(server.requestLog().stream().noneMatch(r -> r.path().contains("vote")));
        assertEquals(0, server.likes(slug));
    }
}
