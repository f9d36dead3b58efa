/*
 * Lists the signed-in account's folders and files, lets the user move between folders, page
 * through files, search and filter them, create folders and run actions on several selected
 * entries. onCreate picks the folder to open from the intent or the account root, then
 * loadCurrentFolder calls loadFolder, which fetches that folder and its subfolders; on success
 * initAdapter builds the list adapter once and loadFiles appends the first page of files. The
 * shared items list backs the adapter, and searchRequest and listRequest carry query, sort and
 * offsets between the search bar, the filter inputs and both loaders. In select-folder mode files
 * are never loaded and a button returns the current folder as the activity result.
 */
package cz.gallator.app.files.myfiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.gallator.app.R;
import cz.gallator.app.files.AbstractGallatorFilesListActivity;
import cz.gallator.app.files.search.v2.BottomSearchInputs;
import cz.gallator.app.files.search.v2.SearchEditTextWithButton;

import base.widget.choice.ChoiceListView;

import base.common.support.utils.logging.AppLog;

import app.client.core.util.CheckedItemsUtil;
import app.client.core.util.search.filter.FilterOption;
import app.client.core.analytics.Analytics;
import app.client.core.analytics.events.params.AnalyticsEvent;
import app.client.core.files.FileListAdapter;
import app.client.core.files.FileEntry;
import app.client.core.files.folders.FavoritesHolder;
import app.client.core.files.folders.FileListAdapterImpl;
import app.client.core.files.folders.FolderCreateCallback;
import app.client.core.files.folders.MoreActionsDialog;
import app.client.core.files.folders.actions.FileAction;
import app.client.core.files.folders.actions.DeleteAction;
import app.client.core.files.folders.actions.DescriptionAction;
import app.client.core.files.folders.actions.MoveAction;
import app.client.core.files.folders.actions.PasswordAction;
import app.client.core.files.folders.actions.RenameAction;
import app.client.core.files.folders.actions.VisibilityAction;
import app.client.core.account.AccountManager;
import app.client.core.account.Account;
import app.client.core.api.rest.callbacks.FileListCallback;
import app.client.core.api.rest.callbacks.FolderListCallback;
import app.client.core.api.rest.results.FileListResult;
import app.client.core.api.rest.results.FolderListResult;
import app.client.core.api.rest.requests.FileListRequest;
import app.client.core.api.rest.requests.FolderListRequest;
import app.client.core.api.rest.requests.ApiError;
import app.client.core.api.rest.requests.PageInfo;
import app.client.core.api.rest.ApiClient;
import app.client.core.api.rest.requests.FolderCreateRequest;

import text.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps navigation, search and selection state in public fields, which the static helpers and
 * adapter callbacks read and write directly.
 */
public class MyFilesListActivity extends AbstractGallatorFilesListActivity {

    public View menuView;
    public View moreView;
    public View createFolderView;
    /**
     * Mixed list of FavoritesHolder folders (and the ".." entry) followed by FileEntry files; the
     * adapter is built on this same instance, so every change here is followed by
     * notifyListChanged.
     */
    public List<Object> items = new ArrayList<>();
    /**
     * Drives the folder listing: folder id, query, a sort limited to SORT_KEYS, and a fixed single
     * page of up to 500 subfolders.
     */
    public FolderListRequest searchRequest = new FolderListRequest();
    /**
     * Drives paged file loading; its limit is the page size used to turn a page number into an
     * offset.
     */
    public FileListRequest listRequest = new FileListRequest();
    public Button selectFolderButton;

    public String presetQuery;
    /**
     * Set by the search bar and the filter inputs, then cleared by the next successful file load,
     * so each search change sends one "search_completed" event.
     */
    public boolean searchChanged = false;

    /**
     * Folder last returned by the server; null before the first load and right after a forced
     * refresh, and needed for going up, creating folders, paging and returning a selection.
     */
    public FavoritesHolder currentFolder;

    /**
     * Paging data from the last file response; its total stops requests for pages that start past
     * the end.
     */
    public PageInfo pageInfo;

    public String rootFolder;
    /**
     * Folder opened on the first or a forced load; falls back to rootFolder when the intent names
     * none.
     */
    public String targetFolder;

    public boolean selectFolderOnly = false;
    /**
     * Set by a long click on a non-file entry, which does not switch the list to multiple choice,
     * so back presses still leave selection instead of going up.
     */
    public boolean selectionMode = false;
    /**
     * Last action started from the menu; activity results are forwarded to it.
     */
    public FileAction pendingAction = null;

    // Sort orders accepted by the folder listing; any other order falls back to "name".
    public static final Set<String> SORT_KEYS = new LinkedHashSet<String>() {
        {
            add("name");
            add("-name");
            add("-created");
            add("created");
        }
    };

    public static void startFolder(Activity activity, String folderId) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MyFilesListActivity.class);
        intent.putExtra("folder", folderId);
        activity.startActivity(intent);
    }

    /**
     * Starts this screen for a result; the chosen folder comes back under the "folder" extra with
     * RESULT_OK.
     */
    public static void startSelectFolder(Activity activity, String selectedFolder) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MyFilesListActivity.class);
        intent.putExtra("folder", selectedFolder);
        intent.putExtra("isSelectFolderDialog", true);
        activity.startActivityForResult(intent, 2748);
    }

    /**
     * The query is copied into both requests in onCreate, so the first listing is already
     * filtered.
     */
    public static void startPresetSearch(Activity activity, String query) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MyFilesListActivity.class);
        intent.putExtra("presetQuery", query);
        activity.startActivity(intent);
    }

    /**
     * Page 1 is loaded by loadFolder after the folder listing arrives, so only later pages are
     * fetched here, and only once a folder has loaded.
     */
    @Override
    public void onPageRequested(int page) {
        if (page > 1 && currentFolder != null) {
            loadFiles(currentFolder.id, page);
        }
    }

    @Override
    public void setupContent() {
        setContentView(R.layout.activity_my_files_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Default file sort; the filter inputs may replace it later.
        listRequest.sort = "name";
        Intent intent = getIntent();
        // Example: with no "folder" extra and an account whose root id is R, targetFolder becomes
        // R; with no account it stays null and the activity finishes below.
        Account account = AccountManager.getInstance(this).account;
        rootFolder = (account == null) ? null : account.rootFolderId;
        targetFolder = intent.getStringExtra("folder");
        if (StringUtils.isEmpty(targetFolder)) {
            targetFolder = rootFolder;
        }
        selectFolderOnly = intent.getBooleanExtra("isSelectFolderDialog", false);
        presetQuery = intent.getStringExtra("presetQuery");
        // Set before super.onCreate so both requests already hold the preset query when the base
        // class runs its setup and when the first load starts.
        searchRequest.query = listRequest.query = presetQuery;
        super.onCreate(savedInstanceState);

        // Checked after super.onCreate; the early return skips all view setup and loading.
        if (account == null) {
            finish();
            return;
        }
        if (actionBar != null) {
            actionBar.e(selectFolderOnly);
        }

        menuView = findViewById(R.id.menu);
        // The action menu stays hidden until a long click or select-folder mode shows it.
        menuView.setVisibility(View.GONE);
        createFolderView = findViewById(R.id.create_folder);
        // The new folder is created inside currentFolder, so nothing happens until a folder has
        // loaded.
        createFolderView.setOnClickListener(view -> {
            if (currentFolder == null) {
                AppLog.logError("FileBox", "currentFolder == null - unable createNewFolder");
                return;
            }

            final View dialogView = getLayoutInflater().inflate(R.layout.create_folder_dialog, null);
            final EditText folderNameField = dialogView.findViewById(R.id.folder_name);
            final RadioGroup visibilityField = dialogView.findViewById(R.id.folder_privacy);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.create_folder);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                String folderName = folderNameField.getText().toString();
                // An empty name is silently ignored; if neither radio button is checked the
                // visibility stays null.
                if (folderName.length() > 0) {
                    String folderVisibility = null;
                    int checkedId = visibilityField.getCheckedRadioButtonId();
                    if (checkedId == R.id.private_visibility) {
                        folderVisibility = "private";
                    } else if (checkedId == R.id.public_visibility) {
                        folderVisibility = "public";
                    }
                    showProgress(R.string.working);
                    setLoading(true);
                    FolderCreateRequest createFolderRequest = new FolderCreateRequest();
                    createFolderRequest.name = folderName;
                    createFolderRequest.visibility = folderVisibility;
                    // Captures the folder open when OK is pressed as the parent of the new folder.
                    FavoritesHolder folder = currentFolder;
                    FolderCreateCallback callback = new FolderCreateCallback(this);
                    createFolderRequest.parentId = folder.id;
                    ApiClient.getInstance(this).folderService.createFolder(createFolderRequest, callback);
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, builder) -> {
                // nop
            });
            dialogBuilder.create().show();
        });

        moreView = findViewById(R.id.more);
        moreView.setVisibility(View.GONE);
        // Gathers adapter items at checked positions, walking the sparse array backward, and opens
        // MoreActionsDialog told whether more than one entry is selected; with nothing checked no
        // dialog is shown.
        moreView.setOnClickListener(view -> {
            SparseBooleanArray checkedItems = getChoiceListView().getCheckedItemPositions();
            List<Object> selectedItems = new ArrayList<>();
            // valueAt guards against positions that were checked and later unchecked, which can
            // remain in the array as false.
            for (int i = checkedItems.size() - 1; i >= 0; i--) {
                if (checkedItems.valueAt(i)) {
                    Object entryHolder = getAdapter().getItem(checkedItems.keyAt(i));
                    if (entryHolder != null) {
                        selectedItems.add(entryHolder);
                    }
                }
            }
            if (selectedItems.size() > 0) {
                boolean multiSelected = selectedItems.size() > 1;
                MoreActionsDialog dialog = new MoreActionsDialog(this, multiSelected);
                dialog.dialog.show();
            }
        });

        // Select-folder mode shows the menu with the select button from the start; files are never
        // listed in this mode.
        if (selectFolderOnly) {
            setTitle(R.string.choose_folder);
            menuView.setVisibility(View.VISIBLE);
            selectFolderButton = findViewById(R.id.select_folder);
            selectFolderButton.setVisibility(View.VISIBLE);
            selectFolderButton.setOnClickListener(view -> {
                if (currentFolder == null) {
                    AppLog.logWarning("FileBox", "failed to select folder - currentFolder == null");
                    return;
                }

                Intent returnIntent = new Intent();
                // Returns the folder currently shown, not a tapped one; the user navigates into
                // the folder before pressing the button.
                returnIntent.putExtra("folder", currentFolder);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            });
        }

        // Not forced and currentFolder is still null, so targetFolder is loaded.
        loadCurrentFolder(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name depends on whether the activity was opened with a preset query.
        Analytics.getInstance().trackScreen(this, (StringUtils.isEmpty(presetQuery)) ? "my_files" : "my_files_search");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever the request code, leaving the pending action to
        // decide if it is its own.
        if (pendingAction != null) {
            pendingAction.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        ChoiceListView listView = getChoiceListView();
        // Outside selection (flag unset and list not in multiple choice) back goes up one folder,
        // or leaves when at the root or when no folder has loaded; inside selection it only exits
        // selection mode.
        if (!selectionMode && (listView == null || listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE)) {
            FavoritesHolder folder = currentFolder;
            if (folder != null) {
                if (folder.isRoot()) {
                    super.onBackPressed();
                } else {
                    // Goes up through parentId, while the ".." list entry uses getParentFolderId.
                    loadFolder(currentFolder.parentId);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            exitSelectionMode();
        }
    }

    public void onMenuAction(int menuId) {
        // Does nothing unless at least one row is checked.
        if (CheckedItemsUtil.count(getChoiceListView().getCheckedItemPositions()) < 1) {
            return;
        }
        SparseBooleanArray checkedItems = getChoiceListView().getCheckedItemPositions();

        List<FileEntry> selectedEntries = new ArrayList<>();
        // Only FileEntry items are collected, so checked folders are skipped; walking backward
        // puts the highest checked position first.
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            if (checkedItems.valueAt(i)) {
                Object entryHolder = getAdapter().getItem(checkedItems.keyAt(i));
                if (entryHolder instanceof FileEntry) {
                    selectedEntries.add((FileEntry) entryHolder);
                }
            }
        }
        // Single-entry actions use the first collected entry, which is null when only folders were
        // checked.
        FileEntry chosenEntry = (selectedEntries.size() > 0) ? selectedEntries.get(0) : null;

        String action = "";
        if (menuId == R.id.move) {
            // Each action gets exitSelectionMode as a callback and is kept in pendingAction so it
            // can receive activity results.
            pendingAction = new MoveAction(this, currentFolder, selectedEntries, this::exitSelectionMode);
            action = "move";
        } else if (menuId == R.id.delete) {
            pendingAction = new DeleteAction(this, selectedEntries, this::exitSelectionMode);
            action = "delete";
        } else if (menuId == R.id.rename_file) {
            pendingAction = new RenameAction(this, chosenEntry, this::exitSelectionMode);
            action = "rename";
        } else if (menuId == R.id.change_description) {
            pendingAction = new DescriptionAction(this, chosenEntry, this::exitSelectionMode);
            action = "change_description";
        } else if (menuId == R.id.change_password) {
            pendingAction = new PasswordAction(this, chosenEntry, this::exitSelectionMode);
            action = "change_password";
        } else if (menuId == R.id.change_visibility) {
            pendingAction = new VisibilityAction(this, chosenEntry, this::exitSelectionMode);
            action = "change_visibility";
        }

        if (pendingAction != null) {
            pendingAction.execute();
        }
        Analytics.getInstance().trackAction(this, action);
    }

    /**
     * A new account means a new root, so the view is forced back to that root.
     */
    @Override
    public void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        rootFolder = (account == null) ? null : account.rootFolderId;
        targetFolder = rootFolder;
        loadCurrentFolder(true);
    }

    /**
     * Unchecks every adapter position, switches the list back to no-choice mode and locks adapter
     * selection, so taps open items again; then hides the menu and the more button.
     */
    public void exitSelectionMode() {
        CheckedItemsUtil.count(getChoiceListView().getCheckedItemPositions());
        // restore default selection mode values
        selectionMode = false;
        ChoiceListView lv = getChoiceListView();
        if (lv != null) {
            lv.clearChoices();
            FileListAdapter adapter = getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    lv.setItemChecked(i, false, true);
                }
                lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
                adapter.selectionLocked = true;
            }
        }
        notifyListChanged();
        menuView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
    }

    public void removeFileEntries() {
        // Walks from the end so removing an entry never shifts one not yet visited; folders and
        // the ".." entry stay, and files are reloaded from page 1.
        for (int i = items.size(); --i >= 0; ) {
            Object item = items.get(i);
            if (item instanceof FileEntry) {
                items.remove(i);
            }
        }
        if (currentFolder != null) {
            loadFiles(currentFolder.id, 1);
        }
    }

    @Override
    public void setupSearchBar(SearchEditTextWithButton searchBar) {
        // Shows a preset query in the bar when the activity starts with one.
        String query = searchRequest.query;
        if (!StringUtils.isEmpty(query)) {
            searchBar.setText(query);
        }
        // A new query resets both offsets and the paginator, then forces a reload; because the
        // refresh clears currentFolder, the search restarts from targetFolder, not the folder
        // being viewed.
        searchBar.setCallback(newQuery -> {
            searchChanged = true;
            listRequest.query = newQuery;
            listRequest.offset = 0;
            searchRequest.query = newQuery;
            searchRequest.offset = 0;
            paginator.setPage(1);
            loadCurrentFolder(true);
        });
    }

    @Override
    public void setupSearchInputs(BottomSearchInputs searchInputs) {
        // The filter options are cached in static fields on AppLog and built only when still null,
        // so later instances reuse the first instance's options.
        if (AppLog.fileTypeItems == null) {
            AppLog.fileTypeItems = new FilterOption[]{
                    new FilterOption(this, FileListRequest.ContentType.ALL, R.string.category_all),
                    new FilterOption(this, "video", R.string.category_video),
                    new FilterOption(this, "image", R.string.category_images),
                    new FilterOption(this, "archive", R.string.category_archive),
                    new FilterOption(this, "audio", R.string.category_audio),
                    new FilterOption(this, "document", R.string.category_document),
                    new FilterOption(this, "ebook", R.string.category_ebook),
                    new FilterOption(this, "subtitle", R.string.category_subtitle)};
        }
        searchInputs.setFileTypeItems(AppLog.fileTypeItems);

        if (AppLog.fileOrderItems == null) {
            AppLog.fileOrderItems = new FilterOption[]{
                    new FilterOption(this, "name", R.string.order_name),
                    new FilterOption(this, "-name", R.string.order_name_minus),
                    new FilterOption(this, "-created", R.string.order_created),
                    new FilterOption(this, "created", R.string.order_created_minus),
                    new FilterOption(this, "-size", R.string.order_big_size),
                    new FilterOption(this, "size", R.string.order_small_size),
                    new FilterOption(this, "extension", R.string.order_extension),
                    new FilterOption(this, "-extension", R.string.order_extension_minus)};
        }
        searchInputs.setFileOrderItems(AppLog.fileOrderItems);
        searchInputs.setAdvancedSearchVisible(false);
        searchInputs.setCallback((found, sortOrder) -> {
            searchChanged = true;
            // The folder listing accepts only the four SORT_KEYS orders. Example: choosing "-size"
            // sorts files by "-size" but folders by "name".
            searchRequest.sort = SORT_KEYS.contains(sortOrder) ? sortOrder : "name";
            searchRequest.offset = 0;
            // The content type applies only to file listing; folders are not filtered by it.
            listRequest.contentType = found;
            listRequest.sort = sortOrder;
            listRequest.offset = 0;
            // Not forced, so the folder being viewed is reloaded with the new filters.
            loadCurrentFolder(false);
        });
    }

    /**
     * Forced: clears the list and currentFolder, then opens targetFolder. Otherwise it reloads
     * currentFolder, or targetFolder when none has loaded yet. Either way paging restarts at 1.
     */
    public void loadCurrentFolder(boolean forceRefresh) {
        paginator.setPage(1);
        if (forceRefresh) {
            currentFolder = null;
            items.clear();
            notifyListChanged();
        }
        String folderId = (forceRefresh || currentFolder == null)
                ? targetFolder : currentFolder.id;
        loadFolder(folderId);
    }

    public void loadFolder(String id) {
        // An empty id, such as a missing account root, starts no request and leaves the list as it
        // is.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        setLoading(true);
        // Cleared now so the old folder disappears while loading, and again on success so a late
        // response does not add to entries left from elsewhere.
        items.clear();
        searchRequest.folderId = id;
        searchRequest.page = 1;
        searchRequest.offset = 0;
        searchRequest.limit = 500;
        notifyListChanged();
        ApiClient.getInstance(this).folderService.listFolders(searchRequest, new FolderListCallback() {
            @Override
            public void onSuccess(FolderListResult result) {
                items.clear();
                FavoritesHolder folder = result.folder;
                if (folder != null) {
                    if (!folder.isRoot()) {
                        // shared ".." entry that leads to the parent folder
                        if (FavoritesHolder.backButton == null) {
                            FavoritesHolder.backButton = new FavoritesHolder();
                            FavoritesHolder backButton = FavoritesHolder.backButton;
                            backButton.type = "back-button";
                            backButton.name = "..";
                        }
                        items.add(FavoritesHolder.backButton);
                    }
                    // The create-folder button is hidden inside a folder of type "favorites".
                    createFolderView.setVisibility(
                            ("favorites".equals(folder.type)) ? View.GONE : View.VISIBLE);
                    // currentFolder follows the returned folder unless that folder is itself a
                    // back-button entry.
                    if (!"back-button".equals(folder.type)) {
                        currentFolder = folder;
                    }
                }
                for (FavoritesHolder subFolder : result.subfolders) {
                    // In select-folder mode "favorites" subfolders are left out of the list.
                    if (selectFolderOnly && "favorites".equals(subFolder.type)) {
                        continue;
                    }
                    items.add(subFolder);
                }
                // initAdapter only creates the adapter on the first success; then the first page
                // of files is appended after the folders.
                try {
                    initAdapter(MyFilesListActivity.this);
                    loadFilesFor(folder);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }

            @Override
            public void onError(ApiError error) {
                // The error status is shown with -1, the value also passed when a file load finds
                // no entries.
                showStatus(MyFilesListActivity.this, false, -1);
            }
        });
    }

    public final void loadFilesFor(@Nullable FavoritesHolder folder) {
        // A null folder asks for files with a null folder id.
        loadFiles((folder == null) ? null : folder.id, 1);
    }

    /**
     * Builds the adapter only when none exists; later calls only refresh the status and stop the
     * load-more indicator.
     */
    public static void initAdapter(final MyFilesListActivity activity) {
        FileListAdapter adapter = activity.getAdapter();
        if (adapter == null) {
            ChoiceListView listView = activity.getChoiceListView();
            adapter = new FileListAdapterImpl(activity, activity, listView, activity.items);
            activity.setAdapter(adapter);
            adapter.setOnItemClickListener((recyclerView, itemView, position, entryHolder) -> {
                ChoiceListView aListView = activity.getChoiceListView();
                // With no choice mode a tap opens a file, or clears the list and the query in both
                // requests and the bar, then loads the tapped folder, or the parent for "..".
                if (aListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                    if (entryHolder instanceof FileEntry) {
                        ((FileEntry) entryHolder).open(activity, null, "my_files");
                    } else if (entryHolder instanceof FavoritesHolder) {
                        activity.items.clear();
                        activity.notifyListChanged();
                        FavoritesHolder folder = (FavoritesHolder) entryHolder;
                        activity.searchRequest.query = activity.listRequest.query = null;
                        SearchEditTextWithButton searchBar = activity.getSearchBar();
                        if (searchBar != null) {
                            searchBar.setText("");
                        }
                        if (folder.isBackButton()) {
                            if (activity.currentFolder != null) {
                                activity.loadFolder(activity.currentFolder.getParentFolderId());
                            }
                        } else {
                            activity.loadFolder(folder.id);
                        }
                    }
                } else {
                    // In multiple choice a tap toggles the row only while the adapter's selection
                    // is unlocked; once no row stays checked, selection mode ends.
                    if (!(itemView instanceof Checkable)) {
                        return;
                    }
                    FileListAdapter anAdapter = activity.getAdapter();
                    if (anAdapter != null && !anAdapter.selectionLocked) {
                        boolean isChecked = aListView.isItemChecked(position);
                        aListView.setItemChecked(position, !isChecked, true);
                    }
                    int itemsCnt = CheckedItemsUtil.count(aListView.getCheckedItemPositions());
                    boolean isChecked = aListView.isItemChecked(position);
                    if (!isChecked && itemsCnt < 1) {
                        activity.exitSelectionMode();
                    }
                }
            });
            // Long clicks are wired only outside select-folder mode. The adapter starts locked; a
            // long click on a file unlocks it through enterSelectionMode, while one on a folder
            // only sets selectionMode. Both show the menu.
            if (!activity.selectFolderOnly) {
                adapter.selectionLocked = true;
                adapter.longClickListener = (view, dateView, position, entryHolder) -> {
                    if (entryHolder instanceof FileEntry) {
                        activity.enterSelectionMode(dateView, position);
                    } else {
                        activity.selectionMode = true;
                    }
                    activity.menuView.setVisibility(View.VISIBLE);
                    return true;
                };
            }
        }
        // With no query the count is the number of listed items; with a query 1 is always passed,
        // whatever the list holds.
        showStatus(activity, false,
                (StringUtils.isEmpty(activity.searchRequest.query))
                        ? activity.items.size() : 1);
        activity.setLoadingMore(false);
    }

    /**
     * Needs a Checkable row; unlocks selection, switches the list to multiple choice, checks the
     * pressed row, shows the more button and a hint. Exceptions are logged, not thrown.
     */
    public final void enterSelectionMode(View view, int position) {
        try {
            if (!(view instanceof Checkable)) {
                return;
            }
            FileListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.selectionLocked = false;
            }
            ChoiceListView aListView = getChoiceListView();
            aListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            aListView.setItemChecked(position, true, true);

            moreView.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.my_files_long_click_hint, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public final void loadFiles(String folderId, int page) {
        // Select-folder mode shows folders only, so file requests are skipped.
        if (selectFolderOnly) {
            AppLog.logDebug("FileBox", "ignoring files listing selectFolderDialogOnly == true");
            return;
        }
        FileListCallback cback;
        // Example: with a limit of 50, page 3 gives offset 100; it is requested while no pageInfo
        // exists yet or while 100 is not above pageInfo.total.
        int offset = (page - 1) * listRequest.limit;
        if (pageInfo == null || offset <= pageInfo.total) {
            setLoadingMore(true);
            listRequest.folderId = folderId;
            listRequest.offset = offset;
            final ApiClient apiClient = ApiClient.getInstance(this);
            cback = new FileListCallback() {
                @Override
                public void onSuccess(FileListResult result) {
                    // A response for a folder other than the one now shown is dropped. If
                    // currentFolder or folderId is null, the response is accepted.
                    if (currentFolder != null && folderId != null) {
                        if (!currentFolder.id.equals(folderId)) {
                            // old data
                            return;
                        }
                    }
                    pageInfo = result.pageInfo;
                    // Files are appended after the folders and earlier pages, in server order.
                    items.addAll(result.files);
                    // The empty status appears only when neither folders nor files are listed.
                    if (items.size() < 1) {
                        showStatus(false, -1);
                    }
                    setLoadingMore(false);
                    // The event carries the formatted item count and the file sort and content
                    // type in effect.
                    if (searchChanged) {
                        searchChanged = false;
                        Analytics analytics = Analytics.getInstance();
                        AnalyticsEvent event = new AnalyticsEvent();
                        event.put("count", CheckedItemsUtil.format(items.size()));
                        event.put("sort", listRequest.sort);
                        event.put("content_type", listRequest.contentType);
                        analytics.trackEvent(MyFilesListActivity.this, "search_completed", event);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // Shows -1 when the first page failed and 1 when a later page failed.
                    showStatus(false, (listRequest.offset < 1) ? -1 : 1);
                    setLoadingMore(false);
                }
            };
            apiClient.fileService.listFiles(listRequest, cback);
        }
    }

    /**
     * Static wrapper so the adapter callbacks and other static code can reach the instance method.
     */
    public static void showStatus(MyFilesListActivity activity, boolean loading, int i) {
        activity.showStatus(loading, i);
    }

    public static boolean isSelectFolderOnly(MyFilesListActivity activity) {
        return activity.selectFolderOnly;
    }

}
