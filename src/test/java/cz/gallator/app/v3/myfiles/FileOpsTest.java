/*
 * Drives file operations on the my-files screen through its own controls: creating folders,
 * renaming, moving and trashing files and folders, one at a time and in a multiselection. setUp
 * gives alice a folder and two files, opens home and waits until the first listing is on screen,
 * so each test starts from a loaded list. Row actions go through the row menu by label. Dialogs
 * are filled through the latest shown dialog, and moves go through the folder picker fragment.
 * Each test waits on the stub server's state before the screen's, because requests finish
 * asynchronously.
 */
package cz.gallator.app.v3.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import stubs.ApiStubServer;
import testing.AppTest;
import testing.TestApp;

/** Create folder, rename, move and delete in my files, from the screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest extends AppTest {
    /**
     * Slugs the stub server returned for the seeded items, used to read their server state after
     * the UI acts.
     */
    private String photos, notes, readme;
    private HomepageActivityV3 home;

    @Before
    public void setUp() throws Exception {
        photos = server.addFolder("alice", null, "Photos");
        notes = server.addFile("alice", null, "notes.txt", new byte[10]);
        readme = server.addFile("alice", null, "README", new byte[2]);
        home = TestApp.openHome(app, server, "alice");
        // Until notes.txt shows, the rows that the tests tap may not exist yet.
        TestApp.await(() -> TestApp.findText("notes.txt") != null);
    }

    /**
     * The row menu is matched by its visible text, so the resource id is turned into its string
     * first.
     */
    private void rowAction(String title, int action) {
        TestApp.rowMenu(title, app.getString(action));
    }

    /**
     * Works on the most recently shown dialog, so it must follow straight after the action that
     * opens it. It replaces the field's text, presses the positive button and returns the dialog.
     */
    private AlertDialog typeInDialog(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(field);
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Taps the folder picker's confirm button once it shows the chosen folder. */
    private void pickerConfirm() {
        // The picker is looked up by its fragment tag. The caller has just tapped Archive, and
        // confirming before the embedded list has moved into Archive would pick the folder shown
        // before it.
        MyFilesFragment.SelectFolderDialog picker = (MyFilesFragment.SelectFolderDialog)
                home.getSupportFragmentManager().findFragmentByTag("my_files_select_folder");
        TestApp.await(() -> picker.filesFragment.currentFolder != null && picker.filesFragment.currentFolder.name.equals("Archive"));
        picker.requireView().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void createFolder() {
        // First try: a name of one space. The error text must appear and no POST may reach the
        // server, so a blank name is rejected before any request is sent.
        home.findViewById(R.id.upload_files).performClick();
        TestApp.clickText(app.getString(R.string.create_folder));
        typeInDialog(R.id.folder_name, " ");
        TestApp.await(() -> TestApp.findText(app.getString(R.string.folder_creation_an_error_occured)) != null);
        assertTrue(server.requestLog().stream().noneMatch(r -> r.method().equals("POST")));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        home.findViewById(R.id.upload_files).performClick();
        TestApp.clickText(app.getString(R.string.create_folder));
        // Second try with a valid name.
        typeInDialog(R.id.folder_name, "Docs");
        TestApp.await(() -> server.folders("alice").stream().anyMatch(f -> f.name.equals("Docs")));
        ApiStubServer.Folder docs = server.folders("alice").stream().filter(f -> f.name.equals("Docs")).findFirst().get();
        // The folder is made in the folder being shown, here alice's root.
        assertEquals(server.user("alice").rootSlug, docs.parentSlug);
        // The wait ends only once Docs is shown and notes.txt is no longer on screen.
        TestApp.await(() -> TestApp.findText("Docs") != null && TestApp.findText("notes.txt") == null);
    }

    @Test
    public void renameFile() {
        rowAction("notes.txt", R.string.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("notes", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
        typeInDialog(R.id.name, "todo");
        TestApp.await(() -> "todo.txt".equals(server.file(notes).name));
        TestApp.await(() -> TestApp.findText(app.getString(R.string.file_was_updated)) != null && TestApp.findText("todo.txt") != null);

        // README has no extension, so the typed text becomes the whole name. The test first waits
        // for any change, then asserts the exact value.
        rowAction("README", R.string.rename);
        typeInDialog(R.id.name, "INFO");
        TestApp.await(() -> !"README".equals(server.file(readme).name));
        assertEquals("INFO", server.file(readme).name);
    }

    @Test
    public void renameFolder() {
        rowAction("Photos", R.string.rename);
        typeInDialog(R.id.name, "Pictures");
        TestApp.await(() -> "Pictures".equals(server.folder(photos).name));
        TestApp.await(() -> TestApp.findText("Pictures") != null);
    }

    @Test
    public void moveFileAndFolder() {
        // Archive is added after setUp's listing loaded, and the test expects to find it in the
        // picker's own listing.
        String archive = server.addFolder("alice", null, "Archive");
        rowAction("notes.txt", R.string.move_files);
        TestApp.clickText("Archive");
        pickerConfirm();
        TestApp.await(() -> archive.equals(server.file(notes).folderSlug));

        // Folders use a different menu label (move_folders) from files (move_files).
        rowAction("Photos", R.string.move_folders);
        TestApp.clickText("Archive");
        pickerConfirm();
        TestApp.await(() -> archive.equals(server.folder(photos).parentSlug));
        // Both moved items must have left the root listing.
        TestApp.await(() -> TestApp.findText("notes.txt") == null && TestApp.findText("Photos") == null);
    }

    @Test
    public void deleteToTrash() {
        // The server marks the two kinds differently: a folder through isFolderTrashed, a file
        // through a set trashedAt.
        rowAction("Photos", R.string.remove_folders);
        TestApp.await(() -> server.isFolderTrashed(photos));
        rowAction("notes.txt", R.string.remove_file);
        TestApp.await(() -> server.file(notes).trashedAt != null);
        TestApp.await(() -> TestApp.findText("notes.txt") == null && TestApp.findText("Photos") == null);
        TestApp.await(() -> TestApp.findText(app.getString(R.string.my_files_file_deleted)) != null);
        // The snackbar's action button leads to the trash screen.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof trash.TrashFragment);
    }

    private void selectNotesAndPhotos() {
        // findText gives the text view, so the loop climbs its parents up to the long-clickable
        // row. The long click starts the selection, and the plain click on Photos then adds that
        // folder to it.
        View row = TestApp.findText("notes.txt");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        TestApp.clickText("Photos");
    }

    @Test
    public void multiselectMove() {
        String archive = server.addFolder("alice", null, "Archive");
        selectNotesAndPhotos();
        // One move action and one picker handle both the file and the folder.
        TestApp.clickText(app.getString(R.string.move));
        TestApp.clickText("Archive");
        pickerConfirm();
        TestApp.await(() -> archive.equals(server.file(notes).folderSlug) && archive.equals(server.folder(photos).parentSlug));
        TestApp.await(() -> TestApp.findText("notes.txt") == null && TestApp.findText("Photos") == null);
    }

    @Test
    public void multiselectDeleteReportsOnceBothPartsAreTrashed() {
        selectNotesAndPhotos();
        TestApp.clickText(app.getString(R.string.remove));
        // The plural message is awaited first. By then both the file and the folder must already
        // be trashed on the server.
        TestApp.await(() -> TestApp.findText(app.getString(R.string.my_files_files_deleted)) != null);
        assertTrue(server.file(notes).trashedAt != null && server.isFolderTrashed(photos));
        TestApp.await(() -> TestApp.findText("notes.txt") == null && TestApp.findText("Photos") == null);
    }

    @Test
    public void multiselectDeleteReportsNoSuccessWhileTheFolderPartFails() {
        selectNotesAndPhotos();
        // Photos is removed on the server after it was selected, so the folder part of the delete
        // fails while the file part still trashes notes.txt. The wait ends once a dialog is
        // showing.
        server.removeFolder(photos);
        TestApp.clickText(app.getString(R.string.remove));
        TestApp.await(() -> server.file(notes).trashedAt != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // About one more second of awaits, so that a success message posted late would have had
        // time to show before the check that it never did.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            TestApp.await(() -> true);
        }
        assertNull(TestApp.findText(app.getString(R.string.my_files_files_deleted)));
    }

    @Test
    public void deleteFromFileDetail() {
        // Tapping the row opens the file detail screen, whose more menu offers the same remove
        // action. After the delete the screen returns to my files with the message.
        TestApp.clickText("notes.txt");
        TestApp.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.filedetail.FileDetailFragment);
        home.findViewById(R.id.more_menu).performClick();
        TestApp.clickText(app.getString(R.string.remove_file));
        TestApp.await(() -> server.file(notes).trashedAt != null);
        TestApp.await(() -> TestApp.findText(app.getString(R.string.my_files_file_deleted)) != null
                && home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyFilesFragment);
    }
}
