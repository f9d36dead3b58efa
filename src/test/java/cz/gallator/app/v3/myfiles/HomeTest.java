/*
 * Checks the home screen for a saved account against a stub server seeded with two root folders,
 * Documents and Empty, two root files, and report.pdf inside Documents. Each test opens home for
 * alice and waits on visible text or the listed names, because loading happens asynchronously. The
 * tests cover the first listing and its order, entering a folder and going back, sorting, type
 * filtering and search, an empty and an unknown folder, and the bottom bar's screens.
 */
package cz.gallator.app.v3.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestApp.await;
import static testing.TestApp.clickText;
import static testing.TestApp.findText;
import static testing.TestApp.names;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.upload.UploadFragment;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.upload.service.UploadService;
import settings.SettingsFragment;
import testing.AppTest;
import testing.TestApp;

/** Home with a saved account: my files lists the server's folders, browsing, the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    /**
     * Slug of Documents, compared with the folder the screen reports as current once it is opened.
     */
    private String documents;

    @Before
    public void setUp() throws Exception {
        String root = server.user("alice").rootSlug;
        documents = server.addFolder("alice", root, "Documents");
        server.addFolder("alice", root, "Empty");
        server.addFile("alice", root, "holiday.jpg", new byte[1200]);
        server.addFile("alice", root, "notes.txt", new byte[10]);
        server.addFile("alice", documents, "report.pdf", new byte[300]);
    }

    /**
     * The cast holds only while my files is the current fragment.
     */
    private MyFilesFragment myFiles(HomepageActivityV3 home) {
        return (MyFilesFragment) home.getCurrentFragment();
    }

    @Test
    public void theStartWithASavedAccountShowsTheRootFoldersAndFiles() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");

        await(() -> findText("holiday.jpg") != null);
        assertNotNull(findText("Documents"));
        // Trash is shown on screen but is absent from the listed names below, so it sits outside
        // the listing.
        assertNotNull(findText("Trash"));
        // Folders come before files, and each group is in ascending name order.
        assertEquals(List.of("Documents", "Empty", "holiday.jpg", "notes.txt"), names(myFiles(home)));
    }

    @Test
    public void aFolderOpensWithItsPathAndBackGoesUp() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        MyFilesFragment files = myFiles(home);

        clickText("Documents");
        await(() -> findText("report.pdf") != null);
        assertEquals(documents, files.currentFolder.slug);
        assertEquals(View.VISIBLE, files.breadcrumbsView.scrollView.getVisibility());
        // Item 1 of the breadcrumbs is the opened folder, one step below the first item.
        assertEquals("Documents", files.breadcrumbsView.items.get(1).name);

        // Back from a subfolder goes up to the root and leaves the activity open.
        home.onBackPressed();
        await(() -> names(files).contains("holiday.jpg"));
        assertTrue(files.currentFolder.isRoot());
        assertFalse(home.isFinishing());
    }

    @Test
    public void sortTypeFilterAndSearchReloadTheListing() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        MyFilesFragment files = myFiles(home);
        await(() -> names(files).size() == 4);

        // The spinner is set and its listener called by hand. With "-name" each group is reversed,
        // but folders still come first: Empty, Documents, then notes.txt, holiday.jpg.
        files.controller.getSortSpinnerView().selectValue("-name");
        files.controller.getSortSpinnerView().valueChangedListener.onChanged("-name");
        await(() -> List.of("Empty", "Documents", "notes.txt", "holiday.jpg").equals(names(files)));

        files.controller.getContentTypeFilterView().items.get(2).label.performClick(); // images
        await(() -> List.of("holiday.jpg").equals(names(files)));

        // The filter goes back to all four items before the search.
        files.controller.getContentTypeFilterView().items.get(0).label.performClick(); // all
        await(() -> names(files).size() == 4);
        home.findViewById(R.id.search_icon).performClick();
        // "REPORT" run from the root finds report.pdf inside Documents, so matching ignores case
        // and reaches into subfolders.
        files.appBarLayout.getSearchQueryView().searchInput.setText("REPORT");
        files.appBarLayout.getSearchQueryView().submitSearch();
        await(() -> List.of("report.pdf").equals(names(files)));
    }

    @Test
    public void anEmptyFolderShowsNothingHereAndAMissingOneFallsBackToTheRoot() {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        MyFilesFragment files = myFiles(home);

        clickText("Empty");
        await(() -> files.nothingHereView.isShown());

        // An unknown slug ends on the root listing rather than an error.
        files.navigateToFolder("gone");
        await(() -> names(files).contains("holiday.jpg"));
        assertTrue(files.currentFolder.isRoot());
    }

    @Test
    public void eachBottomBarItemOpensItsScreen() {
        // A real UploadService is built and its binder registered with the shadow app before home
        // opens, so the home screen's bind to that service gets a connection.
        Intent bind = new Intent(app, UploadService.class);
        UploadService service = Robolectric.buildService(UploadService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.onBind(bind));
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");

        home.findViewById(R.id.menu_upload).performClick();
        await(() -> home.getCurrentFragment() instanceof UploadFragment);
        home.findViewById(R.id.menu_settings).performClick();
        await(() -> home.getCurrentFragment() instanceof SettingsFragment);
        // its developer block, filled with the server setting and the push token that Firebase answers
        await(() -> home.findViewById(R.id.apiServerUrl) != null);
        // The settings screen shows the URL of the stub server the app talks to.
        assertEquals(server.apiUrl(), ((TextView) home.findViewById(R.id.apiServerUrl)).getText().toString());
        home.findViewById(R.id.menu_files).performClick();
        await(() -> home.getCurrentFragment() instanceof MyFilesFragment);
    }
}
