package trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import testing.AppTest;
import testing.TestApp;

/** The trash, opened from the trash row of my files: restore, delete for good, empty, restore all. */
@RunWith(RobolectricTestRunner.class)
public class TrashTest extends AppTest {
    private String kept, old;

    @Before
    public void setUp() throws Exception {
        server.addFile("alice", null, "live.txt", new byte[3]);
        kept = server.addFile("alice", null, "kept.txt", new byte[4]);
        old = server.addFile("alice", null, "old.txt", new byte[5]);
        server.trashFile(kept);
        server.trashFile(old);
    }

    private HomepageActivityV3 openTrash(String shown) {
        HomepageActivityV3 home = TestApp.openHome(app, server, "alice");
        TestApp.clickText(app.getString(R.string.trash));
        TestApp.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TrashFragment
                && TestApp.findText(shown) != null);
        assertNull(TestApp.findText("live.txt"));
        return home;
    }

    private int trashed() {
        return (int) server.files("alice").stream().filter(f -> f.trashedAt != null).count();
    }

    @Test
    public void restoreOne() {
        openTrash("old.txt");
        TestApp.rowMenu("kept.txt", app.getString(R.string.restore_from_trash));
        TestApp.await(() -> server.file(kept).trashedAt == null);
        TestApp.await(() -> TestApp.findText("kept.txt") == null);
        assertEquals(1, trashed());
    }

    @Test
    public void deleteOneForGood() {
        openTrash("old.txt");
        TestApp.rowMenu("old.txt", app.getString(R.string.permanently_delete));
        TestApp.await(() -> server.file(old) == null);
        TestApp.await(() -> TestApp.findText("old.txt") == null);
        assertEquals(1, trashed());
    }

    @Test
    public void emptyTrash() {
        for (int i = 0; i < 60; i++) server.trashFile(server.addFile("alice", null, "f" + i + ".txt", new byte[1]));
        HomepageActivityV3 home = openTrash("f0.txt");
        home.findViewById(R.id.trash_all_files_button).performClick();
        TestApp.clickText(app.getString(android.R.string.yes));
        TestApp.await(() -> trashed() == 0);
        assertEquals(1, server.files("alice").size());
        TestApp.await(() -> TestApp.findText("f0.txt") == null
                && TestApp.findText(app.getString(R.string.files_permanently_deleted)) != null);
        assertTrue(server.requestLog().stream().filter(r -> r.method().equals("DELETE")).count() >= 2);
    }

    @Test
    public void restoreAll() {
        HomepageActivityV3 home = openTrash("old.txt");
        home.findViewById(R.id.restore_all_files_button).performClick();
        TestApp.clickText(app.getString(android.R.string.yes));
        TestApp.await(() -> trashed() == 0);
        assertEquals(3, server.files("alice").size());
        TestApp.await(() -> TestApp.findText("old.txt") == null
                && TestApp.findText(app.getString(R.string.files_restored_from_trash)) != null);
    }

    @Test
    public void restoreSelected() {
        server.trashFile(server.addFile("alice", null, "zzz.txt", new byte[1]));
        openTrash("old.txt");
        View row = TestApp.findText("kept.txt");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        TestApp.clickText("old.txt");
        TestApp.clickText(app.getString(R.string.restore_from_trash));
        TestApp.await(() -> server.file(kept).trashedAt == null && server.file(old).trashedAt == null);
        assertEquals(1, trashed());
        TestApp.await(() -> TestApp.findText("old.txt") == null && TestApp.findText("zzz.txt") != null);
    }

    @Test
    public void selectAllRestoresEveryShownFile() {
        openTrash("old.txt");
        View row = TestApp.findText("kept.txt");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        TestApp.clickText(app.getString(R.string.select_all));
        TestApp.clickText(app.getString(R.string.restore_from_trash));
        TestApp.await(() -> trashed() == 0);
        TestApp.await(() -> TestApp.findText("kept.txt") == null && TestApp.findText("old.txt") == null);
    }
}
