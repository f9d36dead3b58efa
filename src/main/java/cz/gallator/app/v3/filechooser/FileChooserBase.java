/*
 * Lists the contents of currentDir in a RecyclerView and returns the user's choice to the caller
 * as a result Intent. Options come from the launching Intent or from saved state, but only after
 * storage permission is granted; a loader restart then fills the adapter through onLoadFinished.
 * Every move to another folder clears selectedFiles and selectedViews and restarts the loader, so
 * a selection never outlives its listing. Document-tree picks come back through onActivityResult,
 * which uses the granted tree either to return the listed folder or to create a folder in it.
 */
package cz.gallator.app.v3.filechooser;

import android.app.LoaderManager;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import chooser.ChooserButtonListener;
import chooser.FileListLoader;

import app.session.AppConfig;

import cz.gallator.app.R;
import cz.gallator.app.activities.AppCompatActivityUT;

import icons.FileIcons;

import app.image.ImageLoaderHelper;

import app.log.Logger;

import permissions.PermissionManager;

import app.storage.DocumentFiles;
import app.storage.StorageUtils;

import app.ui.DialogUtils;
import app.ui.FileOpener;
import app.ui.FileSizeFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must be FileChooserActivity, because loader creation, directory tests and rows cast
 * this to it. setupLayout must provide the recycler, button_cancel and button_ok views, which
 * onGranted uses without null checks.
 */
@Deprecated
public abstract class FileChooserBase extends AppCompatActivityUT
        implements FileChooserContract,
        LoaderManager.LoaderCallbacks<SortedList<File>>,
        CreateFolderDialog.CreateFolderListener {

    /**
     * Mode 0 makes only non-directories selectable and, in single choice, returns a selected file;
     * isSelectable and finishSelection show how mode 1 and other values differ.
     */
    public static final int DEFAULT_MODE = 0;

    private static final String KEY_CURRENT_PATH = "KEY_CURRENT PATH";
    /**
     * These keys are shared by the launch Intent extras and the saved instance state, so both
     * sources are read the same way.
     */
    protected static final String KEY_ALLOW_MULTIPLE = "KEY_ALLOW_MULTIPLE";
    protected static final String KEY_ALLOW_DIR_CREATE = "KEY_ALLOW_DIR_CREATE";

    protected static final String KEY_START_PATH = "KEY_START_PATH";
    protected static final String KEY_MODE = "KEY_MODE";
    protected static final String KEY_ALLOW_FILE_OPEN_ON_CLICK = "KEY_ALLOW_FILE_OPEN_ON_CLICK";
    /**
     * Request codes that tell onActivityResult which document-tree pick has returned.
     */
    protected static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 236;
    protected static final int REQUEST_CODE_TREE_FOR_CREATE_FOLDER = 237;
    private static final int REQUEST_CODE_TREE_FOR_TARGET_FILE = 238;
    private static final int REQUEST_CODE_TREE_ROOT_FOR_CREATE_FOLDER = 239;
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 240;

    public int mode = DEFAULT_MODE;
    /**
     * The folder being listed and shown in pathView; code that changes it then calls reloadLoader.
     */
    public File currentDir = null;
    public boolean allowDirCreate = false;
    public boolean allowMultiple = false;
    public boolean allowFileOpenOnClick = false;
    public TextView pathView;
    public FileChooserAdapter adapter = null;
    /**
     * Counts permission errors since the last finishSelection; the third error closes the
     * activity.
     */
    public int failureCount = 0;
    /**
     * Fallback name used by createFolder when no directory name arrives; while it is null, a
     * nameless request creates nothing.
     */
    public String defaultFolderName = null;
    /**
     * The last create-folder dialog shown, kept so createFolder can act on it before creating the
     * folder.
     */
    public CreateFolderDialog dialog;
    /**
     * Waits for the answer to the storage permission request.
     */
    public PermissionCallback permissionCallback;
    /**
     * The chosen files; as a HashSet it has no order and holds each file at most once.
     */
    public final HashSet<File> selectedFiles = new HashSet<>();
    /**
     * Holders currently drawn checked, kept in step with selectedFiles by onLongClick and
     * onBindViewHolder.
     */
    public final HashSet<CheckableFileViewHolder> selectedViews = new HashSet<>();

    /**
     * Hook run in onCreate right after super; the base version sets no layout.
     */
    public void setupLayout() {
    }

    public void reloadLoader() {
        // Loader id 0 is restarted rather than initialized, so any earlier listing is discarded
        // and onCreateLoader builds a fresh FileListLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    public final void showAppDownloadsDirectory() {
        File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir == null) {
            return;
        }
        String path = downloadsDir.getPath();
        currentDir = (path == null) ? null : new File(path);
        reloadLoader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fallback text used in the error report and the cancel branch when no folder is set.
        String safePath = "N/A";
        if (currentDir != null) {
            safePath = currentDir.getAbsolutePath();
        }

        // Each OK branch passes the result to StorageUtils.takePersistableUri before it builds a
        // document from the tree URI; a cancelled pick does nothing except in the open-tree case.
        switch (requestCode) {
            case REQUEST_CODE_TREE_FOR_TARGET_FILE:
                if (resultCode == RESULT_OK) {
                    StorageUtils.takePersistableUri(getContentResolver(), data);
                    // The tree document's URI becomes the result.
                    DocumentFile docUri = DocumentFile.fromTreeUri(this, data.getData());
                    finishWithUri(docUri.getUri());
                }
                break;
            case REQUEST_CODE_OPEN_DOCUMENT_TREE:
                if (resultCode == RESULT_OK) {
                    StorageUtils.takePersistableUri(getContentResolver(), data);
                    DocumentFile treeDocument = DocumentFile.fromTreeUri(this, data.getData());
                    // Looks up the listed folder inside the granted tree; if the granted tree does
                    // not contain it, the lookup gives null and an error is reported instead of
                    // finishing.
                    DocumentFile currentDirDocument = DocumentFiles.findDocumentByPath(treeDocument, Uri.fromFile(currentDir));
                    if (currentDirDocument != null) {
                        finishWithUri(currentDirDocument.getUri());
                    } else {
                        reportPermissionError(safePath);
                    }
                } else {
                    // A cancelled tree pick still finishes, returning the plain file URI of the
                    // folder.
                    finishWithUri(Uri.fromFile(new File(safePath)));
                }
                break;
            case REQUEST_CODE_TREE_FOR_CREATE_FOLDER:
                if (resultCode == RESULT_OK) {
                    StorageUtils.takePersistableUri(getContentResolver(), data);
                    DocumentFile treeDocument = DocumentFile.fromTreeUri(this, data.getData());
                    DocumentFile currentDirDocument = DocumentFiles.findDocumentByPath(treeDocument, Uri.fromFile(currentDir));
                    // The name arrives in the DIRECTORY_NAME extra; createFolder falls back to
                    // defaultFolderName for a null name and shows a failure toast when the
                    // folder's document was not found.
                    String dirName = data.getStringExtra("DIRECTORY_NAME");
                    createFolder(currentDirDocument, dirName);
                }
                break;
            case REQUEST_CODE_TREE_ROOT_FOR_CREATE_FOLDER:
                if (resultCode == RESULT_OK) {
                    StorageUtils.takePersistableUri(getContentResolver(), data);
                    DocumentFile treeDocument = DocumentFile.fromTreeUri(this, data.getData());
                    String dirName = data.getStringExtra("DIRECTORY_NAME");
                    // Here the folder is created directly in the granted tree root rather than in
                    // the listed folder's document.
                    createFolder(treeDocument, dirName);
                }
                break;
        }
    }

    @Override
    public Loader<SortedList<File>> onCreateLoader(int i, Bundle bundle) {
        // Because of this cast, FileChooserActivity is the only subclass the loader supports.
        return new FileListLoader(this, (FileChooserActivity) this);
    }

    @Override
    public void onLoadFinished(Loader<SortedList<File>> loader, SortedList<File> fsObjects) {
        // A new listing may not contain the old files, and every row is rebound, so the selection
        // is dropped.
        selectedFiles.clear();
        selectedViews.clear();
        adapter.files = fsObjects;
        adapter.notifyDataSetChanged();
        if (pathView != null) {
            pathView.setText(String.format("%s %s", getString(R.string.selected_folder), currentDir.getPath()));
        }
    }

    @Override
    public void onLoaderReset(Loader<SortedList<File>> loader) {
        // Without a list, getItemCount reports 0, which removes even the parent row.
        adapter.files = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean r = super.onCreateOptionsMenu(menu);
        // The menu is inflated only when the superclass agreed to show one; the create-folder item
        // stays hidden unless allowDirCreate is set.
        if (r) {
            getMenuInflater().inflate(R.menu.menu_picker_actions, menu);
            MenuItem action_createdir = menu.findItem(R.id.action_createdir);
            action_createdir.setVisible(allowDirCreate);
        }
        return r;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_createdir == item.getItemId()) {
            FragmentManager fm = getSupportFragmentManager();
            // The dialog reports back through this activity as its listener and is kept in dialog
            // for createFolder; any other item is left unconsumed.
            CreateFolderDialog createFolderDialog = new CreateFolderDialog();
            createFolderDialog.listener = this;
            createFolderDialog.show(fm, "ExampleApp");
            dialog = createFolderDialog;
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onGranted restores these values, and there they take priority over the launch Intent.
        outState.putString(KEY_CURRENT_PATH, (currentDir == null) ? null : currentDir.toString());
        outState.putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
        outState.putBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        outState.putBoolean(KEY_ALLOW_FILE_OPEN_ON_CLICK, allowFileOpenOnClick);
        outState.putInt(KEY_MODE, mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();

        // Copied to a final local so that the anonymous permission callback can read it.
        final Bundle savedState = savedInstanceState;

        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                // Options are read only while no folder is set, so a later grant does not undo
                // navigation done since.
                if (currentDir == null) {
                    Intent i = getIntent();
                    // Intent extras are read first, saved state then overrides them, and the
                    // default downloads folder fills in last if neither gave a folder.
                    mode = i.getIntExtra(KEY_MODE, mode);
                    allowDirCreate = i.getBooleanExtra(KEY_ALLOW_DIR_CREATE, allowDirCreate);
                    allowMultiple = i.getBooleanExtra(KEY_ALLOW_MULTIPLE, allowMultiple);
                    allowFileOpenOnClick = i.getBooleanExtra(KEY_ALLOW_FILE_OPEN_ON_CLICK, allowFileOpenOnClick);
                    Uri startPathUri = i.getParcelableExtra(KEY_START_PATH);
                    if (startPathUri != null) {
                        try {
                            // A start URI that resolves to null leaves currentDir null; if
                            // resolving throws, the configured downloads tree is tried instead.
                            Uri safeUri = StorageUtils.resolveToFileUri(FileChooserBase.this, startPathUri);
                            if (safeUri != null) {
                                currentDir = new File(safeUri.getPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                currentDir = StorageUtils.getFileFromTreeUri(FileChooserBase.this, AppConfig.getDownloadsDirectory(FileChooserBase.this));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    if (savedState != null) {
                        mode = savedState.getInt(KEY_MODE, mode);
                        allowDirCreate = savedState.getBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
                        allowMultiple = savedState.getBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
                        allowFileOpenOnClick = savedState.getBoolean(KEY_ALLOW_FILE_OPEN_ON_CLICK, allowFileOpenOnClick);
                        final String parentPath = savedState.getString(KEY_CURRENT_PATH);
                        // Restored even when null, which replaces any start path taken from the
                        // Intent.
                        currentDir = (parentPath == null) ? null : new File(parentPath);
                    }
                    if (currentDir == null) {
                        currentDir = new File(AppConfig.getDownloadsDirectoryFile(FileChooserBase.this).getPath());
                    }
                }

                if (allowFileOpenOnClick) {
                    setTitle(R.string.files);
                }

                reloadLoader();

                final RecyclerView r = (RecyclerView) findViewById(R.id.recycler);
                r.setHasFixedSize(true);
                final LinearLayoutManager lm = new LinearLayoutManager(FileChooserBase.this, LinearLayoutManager.VERTICAL, false);
                r.setLayoutManager(lm);
                // Kept in the adapter field because onLoadFinished and onLoaderReset write its
                // list.
                r.setAdapter(adapter = new FileChooserAdapter(FileChooserBase.this));

                View buttonContainer = findViewById(R.id.button_container);
                if (buttonContainer != null) {
                    // Open-on-click mode hides the button bar.
                    if (allowFileOpenOnClick) {
                        buttonContainer.setVisibility(View.GONE);
                    }
                }

                View s = findViewById(R.id.button_cancel);
                // ChooserButtonListener receives this activity with 0 for the cancel button and 1
                // for the OK button.
                s.setOnClickListener(new ChooserButtonListener(FileChooserBase.this, 0));

                s = findViewById(R.id.button_ok);
                s.setOnClickListener(new ChooserButtonListener(FileChooserBase.this, 1));

                pathView = (TextView) findViewById(R.id.cwd);
                if (currentDir != null && pathView != null) {
                    pathView.setText(String.format("%s %s", getString(R.string.selected_folder), currentDir.getPath()));
                }

                // The default result is cancel, so leaving without a choice reports nothing
                // picked; finishWithUri and finishSelection replace it.
                setResult(RESULT_CANCELED);
            }

            @Override
            public void onDenied() {
                // Without permission, the screen only shows a message, and no listing is started.
                DialogUtils.showMessageRes(FileChooserBase.this, R.string.file_chooser_read_write_permission_not_granted, null);
            }
        });
    }

    /**
     * Runs the callback at once when the storage permissions are granted, otherwise after the
     * user answers the system request.
     */
    public void requestStoragePermission(PermissionCallback callback) {
        String[] missing = PermissionManager.requiredPermissions().stream()
                .filter(p -> !PermissionManager.isGranted(this, p)).toArray(String[]::new);
        if (missing.length == 0) {
            callback.onGranted();
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, missing, REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && permissionCallback != null) {
            PermissionCallback callback = permissionCallback;
            permissionCallback = null;
            if (grantResults.length == 0) {
                callback.onDenied();
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied();
                    return;
                }
            }
            callback.onGranted();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public final void finishSelection() {
        // Builds the result from the selection and closes the screen; a completed selection also
        // resets the permission-error count.
        failureCount = 0;
        final int numSelected = selectedFiles.size();
        // Multiple mode returns every selected file, passed through StorageUtils.toShareableUri,
        // in the nononsense.intent.PATHS extra with a read-grant flag; an empty selection returns
        // an empty list.
        if (allowMultiple) {
            final List<Uri> results = new ArrayList<Uri>();
            for (File f : selectedFiles) {
                results.add(Uri.fromFile(f));
            }

            final Intent arg = new Intent();
            arg.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            arg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ArrayList<Uri> shareableUris = new ArrayList<>();
            for (final Uri uri : results) {
                shareableUris.add(StorageUtils.toShareableUri(this, uri));
            }

            arg.putParcelableArrayListExtra("nononsense.intent.PATHS", shareableUris);
            setResult(RESULT_OK, arg);
            finish();
        } else {
            File theFile;
            // Single choice depends on mode: 0 returns a selected file, 1 returns the listed
            // folder, and any other value returns the folder when nothing is selected and a
            // selected file otherwise. For example, mode 2 with one checked file returns that
            // file.
            switch (mode) {
                case 0:
                    theFile = getFirstSelected();
                    break;
                case 1:
                    theFile = currentDir;
                    break;
                default:
                    theFile = (numSelected == 0) ? currentDir : getFirstSelected();
            }
            if (theFile == null) {
                return;
            }
            finishWithUri(Uri.fromFile(theFile));
        }
    }

    /**
     * The single URI goes in the Intent data, and RESULT_OK replaces the cancel result set in
     * onGranted.
     */
    public void finishWithUri(Uri fileUri) {
        final Intent data = new Intent();
        data.setData(fileUri);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns whichever element the HashSet iterator yields first, which is arbitrary when several
     * are selected, or null when nothing is selected.
     */
    public File getFirstSelected() {
        for (final Iterator<File> it = selectedFiles.iterator(); it.hasNext(); ) {
            return it.next();
        }
        return null;
    }

    /**
     * Logs and toasts every failure; on the third failure since the last finishSelection, the
     * finish is posted to the main looper, so it runs after the current callback returns.
     */
    public final void reportPermissionError(final String safePath) {
        Logger.exception(new FileNotFoundException("Not enough permissions in folder: " + safePath));
        Toast.makeText(this, R.string.file_chooser_invalid_path, Toast.LENGTH_SHORT).show();
        failureCount++;
        if (failureCount > 2) {
            new Handler(Looper.getMainLooper()).post(() -> {
                finish();
            });
        }
    }

    @Override
    public final void createFolder(final DocumentFile treeDocument, String dirName) {
        try {
            // Dialog handling is wrapped, so an exception there is logged and does not stop folder
            // creation.
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            Logger.exception(ex);
        }

        // A missing name falls back to defaultFolderName; with no name at all, or with no parent
        // document, only a failure toast is shown.
        if (dirName == null) {
            dirName = defaultFolderName;
        }

        if ((treeDocument == null) || (dirName == null)) {
            Toast.makeText(this, R.string.failed_to_create_folder, Toast.LENGTH_SHORT).show();
            return;
        }

        DocumentFile newDir = treeDocument.createDirectory(dirName);
        if (newDir != null) {
            // On success the screen moves into the new folder, built as a file path under
            // currentDir, and relists.
            currentDir = new File(currentDir, dirName);
            reloadLoader();
        } else {
            Toast.makeText(this, R.string.failed_to_create_folder, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides which rows get a checkbox holder: directories only when allowMultiple is set and
     * mode is 1 or 2, and other entries in every mode except 1. For example, mode 1 without
     * allowMultiple selects nothing, so finishSelection returns the folder.
     */
    public boolean isSelectable(File file) {
        if (((FileChooserActivity) this).isDirectoryFile(file)) {
            return (mode == 1 && allowMultiple) || (mode == 2 && allowMultiple);
        } else {
            return mode != 1;
        }
    }

    /**
     * Row for a file or folder without selection; a tap navigates into folders and is ignored on
     * other entries.
     */
    public class FileItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView nameView;
        public final TextView sizeView;
        public final ImageView iconView;
        public File file;

        public FileItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_size);
            (itemView.findViewById(R.id.item_home)).setVisibility(View.GONE);
        }

        public FileChooserBase getChooser() {
            return FileChooserBase.this;
        }

        public void bind(File fso) {
            file = fso;

            FileChooserActivity container = (FileChooserActivity) FileChooserBase.this;

            Uri fsoUri = Uri.fromFile(file);
            boolean hasThumbnail = false;
            int imageResource;
            // Folders get the folder icon; other entries get an icon chosen from the path, and
            // only the image icon starts a thumbnail load.
            if (container.isDirectoryFile(file)) {
                imageResource = R.drawable.v3_ic_vector_folder_nobg;
            } else {
                imageResource = FileIcons.getIconResource(fsoUri.getPath());
                hasThumbnail = imageResource == R.drawable.ic_file_icon_image;
            }

            iconView.setImageResource(imageResource);

            if (hasThumbnail) {
                // The decoded URI string is both the load target and the key that
                // ThumbnailLoadCallback compares against, so the two must stay identical.
                final String imageUri = Uri.decode(fsoUri.toString());

                ImageLoaderHelper.displayImage(container, imageUri, iconView, new ThumbnailLoadCallback(this, imageUri));
            }

            nameView.setText(fso.getName());
            // Size is formatted from File.length and hidden for folders.
            sizeView.setText(FileSizeFormatter.formatBytes(file.length()));
            sizeView.setVisibility((container.isDirectoryFile(fso) ? View.GONE : View.VISIBLE));
        }

        @Override
        public void onClick(View v) {
            FileChooserActivity container = (FileChooserActivity) FileChooserBase.this;
            // Entering a folder clears the selection before relisting, as every change of
            // currentDir does.
            if (container.isDirectoryFile(file)) {
                FileChooserBase.this.currentDir = file;
                FileChooserBase.this.selectedFiles.clear();
                FileChooserBase.this.selectedViews.clear();
                FileChooserBase.this.reloadLoader();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, so the long press is not consumed.
            return false;
        }
    }

    /**
     * Row with a checkbox, used for entries that isSelectable accepts; a tap on a non-folder acts
     * like a long press.
     */
    public class CheckableFileViewHolder extends FileItemViewHolder {
        public CheckBox checkBox;

        public CheckableFileViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(v -> onLongClick(v));
        }

        @Override
        public void onClick(View v) {
            if (((FileChooserActivity) FileChooserBase.this).isDirectoryFile(file)) {
                FileChooserBase.this.currentDir = file;
                FileChooserBase.this.selectedFiles.clear();
                FileChooserBase.this.selectedViews.clear();
                FileChooserBase.this.reloadLoader();
            } else {
                onLongClick(v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Unless open-on-click mode is set without allowMultiple, a press toggles the file in
            // selectedFiles and this holder in selectedViews, keeping both sets and the checkbox in
            // step; single choice first clears any earlier pick. Otherwise the file is opened.
            if (allowMultiple || !allowFileOpenOnClick) {
                if (selectedFiles.contains(file)) {
                    /* unselect */
                    checkBox.setChecked(false);
                    selectedFiles.remove(file);
                    selectedViews.remove(CheckableFileViewHolder.this);
                } else {
                    /* select */

                    if (!allowMultiple) {
                        /* unselect all previously selected */
                        for (final CheckableFileViewHolder h : selectedViews) {
                            h.checkBox.setChecked(false);
                        }
                        selectedViews.clear();
                        selectedFiles.clear();
                        /* select */
                    }

                    checkBox.setChecked(true);
                    selectedFiles.add(file);
                    selectedViews.add(CheckableFileViewHolder.this);
                }
            } else if (allowFileOpenOnClick) {
                FileOpener.openFile(FileChooserBase.this, Uri.fromFile(file), null);
            }
            // The press is always consumed, even when nothing changed.
            return true;
        }

        @Override
        public void bind(File fso) {
            super.bind(fso);

            FileChooserActivity container = (FileChooserActivity) FileChooserBase.this;
            // No checkbox for folders or in open-on-click mode.
            checkBox.setVisibility(container.isDirectoryFile(fso) || allowFileOpenOnClick ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Row at position 0, shown as ".."; it shows the item_home icon and hides the size.
     */
    public class ParentDirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameView;

        public ParentDirViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            nameView = (TextView) itemView.findViewById(R.id.item_name);
            (itemView.findViewById(R.id.item_size)).setVisibility(View.GONE);
            ImageView s = (ImageView) itemView.findViewById(R.id.item_home);
            s.setVisibility(View.VISIBLE);
            s.setOnClickListener(v -> showAppDownloadsDirectory());
        }

        public FileChooserBase getChooser() {
            return FileChooserBase.this;
        }

        @Override
        public void onClick(View v) {
            // Moves up through getEnclosingDirectory, which leaves the root unchanged, and clears
            // the selection before relisting.
            FileChooserBase.this.currentDir = ((FileChooserActivity) FileChooserBase.this).getEnclosingDirectory(FileChooserBase.this.currentDir);
            FileChooserBase.this.selectedFiles.clear();
            FileChooserBase.this.selectedViews.clear();
            FileChooserBase.this.reloadLoader();
        }
    }
}
