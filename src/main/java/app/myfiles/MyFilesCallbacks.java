/*
 * Collects the My Files screen's callbacks in one class: item clicks and long clicks, scroll idle,
 * multiselect actions, breadcrumb clicks, upload source choice and task completion. Each instance
 * wraps the fragment and an integer mode. Only finish reads the mode, where it decides how the
 * fragment refreshes after a task, so onAction creates new instances with modes 5 to 8 as result
 * callbacks for the move, delete and rename tasks. Navigation always goes through
 * loadFolderContents, and breadcrumbsView.items is trimmed beforehand so the crumbs match the
 * folder being opened.
 */
package app.myfiles;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import api.ContextApi;
import api.request.SlugListRequest;

import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.filelist.BaseFileListFragment;
import app.fileops.ActivityTask;
import app.fileops.DialogTask;
import app.fileops.FolderDeleteCallbackMixed;
import app.fileops.MixedDeleteCallback;
import app.fileops.MixedDeleteTask;
import app.fileops.MoveItemsTask;
import app.fileops.RenameFileDialogTask;
import app.fileops.RenameFolderDialogTask;
import app.multiselect.MultiselectAdapter;
import app.ui.SnackbarUtils;
import app.upload.UploadFragment;
import app.upload.UploadSourceDialog;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.myfiles.BreadcrumbsView;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.view.MultiselectLayout;
import cz.gallator.app.v3.view.ScrollAwareFloatingActionButton;
import cz.gallator.app.v3.view.SearchQueryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import adapter.ListenerAdapter;
import text.StringUtils;
import trash.TrashFragment;

public final class MyFilesCallbacks implements ScrollAwareFloatingActionButton.ScrollVisibilityListener, SearchQueryView.SearchActiveListener, BreadcrumbsView.OnFolderClickListener, MultiselectLayout.ActionListener, UploadSourceDialog.UploadSelectionListener, ActivityTask.ResultCallback, MultiselectAdapter.SelectionStateListener, MultiselectAdapter.MultiselectHost, MultiselectAdapter.ItemSelectionCallback, MultiselectAdapter.ClearListener {
    /**
     * Selects the refresh that finish performs; a value without its own case falls to the default,
     * which reloads files.
     */
    public final int mode;
    public final MyFilesFragment fragment;

    @Override
    public void onFilesSelected(ArrayList arrayList) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        GallatorFragmentActivity activity = fragment.getGallatorActivity();
        if (activity != null) {
            activity.replaceFragment(UploadFragment.newInstance(fragment.currentFolder, arrayList));
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, View view, int position, Object obj, boolean selectionMode) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        // Menu items are refreshed on every click, including clicks made while selecting.
        fragment.updateMultiselectMenuItems();
        // In selection mode no navigation happens, and only the menu refresh above runs.
        if (!selectionMode) {
            if (obj instanceof FileListItem) {
                ((FileListItem) obj).open((GallatorFragmentActivity) fragment.getActivity(), view, null, "my_files");
            } else if (obj instanceof FolderInfo) {
                // The list is emptied and the adapter is notified before loading, so the previous
                // folder's rows disappear at once.
                fragment.listItems.clear();
                fragment.notifyAdapter();
                FolderInfo folder = (FolderInfo) obj;
                String slug;
                // A back-button entry counts as going up only while the fragment is picking a
                // folder; otherwise it is opened by its own slug like any other folder.
                if (folder.isBackButton() && fragment.selectFolderOnly) {
                    // Going up: drop the last breadcrumb and open the parent of the current folder.
                    BreadcrumbsView breadcrumbsView = fragment.breadcrumbsView;
                    // The root crumb is never removed: when one crumb is left, the list stays as
                    // it is.
                    if (breadcrumbsView.items.size() > 1) {
                        List<FolderInfo> folders = breadcrumbsView.items;
                        folders.remove(folders.size() - 1);
                    }
                    FolderInfo currentFolder = fragment.currentFolder;
                    // Without a current folder there is no parent to open, and the list stays
                    // empty after the clear above.
                    if (currentFolder == null) {
                        return;
                    }
                    slug = currentFolder.parentFolderSlug;
                } else {
                    // Leaving a search: clear the query and keep only the root breadcrumb.
                    if (!StringUtils.isEmpty(fragment.fileQuery.searchQuery)) {
                        fragment.appBarLayout.getSearchQueryView().clearSearch();
                        // Both the file query and the folder query are reset, so neither carries
                        // the old search into the next load.
                        fragment.fileQuery.searchQuery = null;
                        fragment.folderQuery.searchQuery = null;
                        BreadcrumbsView breadcrumbsView = fragment.breadcrumbsView;
                        if (breadcrumbsView.items.size() > 1) {
                            // Removes entries from the end down to index 1, leaving only the root
                            // crumb; for example, crumbs of size 4 lose indexes 3, 2 and 1.
                            for (int index = breadcrumbsView.items.size() - 1; index > 0; index--) {
                                breadcrumbsView.items.remove(index);
                            }
                        }
                    }
                    slug = folder.slug;
                }
                // Both branches end here, with slug set to either the current folder's parent or
                // the clicked folder.
                fragment.loadFolderContents(slug, true);
            } else if (obj instanceof TrashItem) {
                GallatorFragmentActivity activity = fragment.getGallatorActivity();
                if (activity != null) {
                    // A trash entry opens the trash screen in place of this one.
                    activity.replaceFragment(new TrashFragment());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClicked(RecyclerView recyclerView, View view, int position, Object obj) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        // The upload button is hidden while multiselect is active and shown otherwise; the long
        // click is always consumed by returning true.
        MultiselectAdapter adapter = (MyFilesAdapter) fragment.adapter;
        if (adapter != null) {
            fragment.updateUploadButtonVisibility(adapter.multiselectActive ? View.GONE : View.VISIBLE);
        }
        fragment.updateMultiselectMenuItems();
        return true;
    }

    /**
     * Restores the upload button once scrolling stops, using the same multiselect rule as a long
     * click.
     */
    public void onScrollIdle(RecyclerView recyclerView) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        MultiselectAdapter adapter = (MyFilesAdapter) fragment.adapter;
        if (adapter != null) {
            fragment.updateUploadButtonVisibility(adapter.multiselectActive ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onAction(int i, SparseBooleanArray sparseBooleanArray, List list) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        Objects.requireNonNull(fragment);
        ArrayList<FileListItem> files = new ArrayList<>();
        ArrayList<FolderInfo> folders = new ArrayList<>();
        // Actions run only when collectCheckedItems returns true; the files and folders lists it
        // fills are used by rename, while move and delete use the list passed in.
        if (fragment.collectCheckedItems(files, folders)) {
            String action;
            if (i == R.string.move) {
                // Mode 5 makes finish clear and reload the list once the move completes.
                MoveItemsTask moveTask = new MoveItemsTask(fragment.getActivity(), fragment.getCurrentFolderPath(), list, new MyFilesCallbacks(fragment, 5));
                // The dialog starts at the task's target slug and passes the chosen folder to the
                // move task through a ListenerAdapter.
                MyFilesFragment.showSelectFolderDialog((FragmentActivity) moveTask.getActivity(), moveTask.targetSlug, new ListenerAdapter(moveTask), null);
                action = "move";
            } else if (i == R.string.remove) {
                // Mode 6 makes finish clear and reload the list after the delete.
                MixedDeleteTask deleteTask = new MixedDeleteTask(fragment.getActivity(), list, new MyFilesCallbacks(fragment, 6));
                ContextApi apiClient = ContextApi.fromContext(deleteTask.getActivity());
                // Files and folders go to separate API calls, and an empty group sends no request,
                // so deleting only folders makes a single call.
                if (!deleteTask.files.isEmpty()) {
                    apiClient.fileApi.deleteItems(deleteTask.files, new MixedDeleteCallback(deleteTask));
                }
                if (!deleteTask.folders.isEmpty()) {
                    // Folder slugs are gathered into one request, so all selected folders are
                    // deleted in a single call.
                    SlugListRequest request = new SlugListRequest(0);
                    for (FolderInfo folder : deleteTask.folders) {
                        request.getSlugs().add(folder.slug);
                    }
                    ContextApi.fromContext(deleteTask.getActivity()).folderApi.deleteFolders(request, new FolderDeleteCallbackMixed(deleteTask));
                }
                action = "delete";
            } else if (i == R.string.rename) {
                DialogTask dialogTask;
                // Only the first checked item is renamed, and a file wins over a folder when both
                // are checked; with neither, no dialog shows, but the action is still tracked.
                if (files.size() > 0) {
                    dialogTask = new RenameFileDialogTask(fragment, files.get(0), new MyFilesCallbacks(fragment, 7));
                    dialogTask.showDialog();
                } else if (folders.size() > 0) {
                    dialogTask = new RenameFolderDialogTask(fragment, folders.get(0), new MyFilesCallbacks(fragment, 8));
                    dialogTask.showDialog();
                }
                action = "rename";
            } else if (i == R.string.select_all) {
                fragment.adapter.reselectItems();
                int total = fragment.filePagination.itemsCount + fragment.folderPagination.itemsCount;
                FolderInfo currentFolder = fragment.currentFolder;
                // When the current folder has a parent slug, one is taken off the total; for
                // example, 8 files and 5 folders in such a folder give 12.
                int count = currentFolder != null && !StringUtils.isEmpty(currentFolder.parentFolderSlug) ? total - 1 : total;
                FragmentActivity activity = fragment.getActivity();
                Object[] args = {fragment.filesList.getCheckedItemCount(), count};
                SnackbarUtils.showSnackbar(activity, fragment.getResources().getString(R.string.selected_x_from_x_items, args), null, null);
                action = "select_all";
            } else {
                action = "";
            }
            // An unknown action id is tracked with an empty action name.
            Analytics.getInstance().trackAction(fragment.getActivity(), action);
        }
        // Returns false in every case, including after an action has run.
        return false;
    }

    @Override
    public void finish(Object obj) {
        // Modes 5 and 6 clear the adapter and reload; 7 and 8 only clear it; 13 and 17 only notify
        // it; 15 removes hidden items; 14, 16 and any other mode reload.
        switch (this.mode) {
            case 5:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    fragment.reloadFiles(false);
                    return;
                }
            case 6:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    fragment.reloadFiles(false);
                    return;
                }
            case 7:
                {
                    MyFilesFragment fragment = this.fragment;
                    // After a rename nothing is reloaded from here; only the adapter is cleared.
                    FileListItem file = (FileListItem) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    return;
                }
            case 8:
                {
                    MyFilesFragment fragment = this.fragment;
                    FolderInfo folder = (FolderInfo) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    return;
                }
            case 13:
                {
                    BaseFileListFragment fragment = this.fragment;
                    FolderInfo folder = (FolderInfo) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.notifyAdapter();
                    return;
                }
            case 14:
                {
                    MyFilesFragment fragment = this.fragment;
                    List result = (List) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reloadFiles(false);
                    return;
                }
            case 15:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.removeHiddenItems();
                    return;
                }
            case 16:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reloadFiles(false);
                    return;
                }
            case 17:
                {
                    BaseFileListFragment fragment = this.fragment;
                    FileListItem file = (FileListItem) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.notifyAdapter();
                    return;
                }
            default:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reloadFiles(false);
                    return;
                }
        }
    }

    @Override
    public void onFolderClick(FolderInfo folder) {
        MyFilesFragment fragment = this.fragment;
        // The crumbs after the clicked one are dropped; the clicked folder is then loaded.
        List<FolderInfo> items = fragment.breadcrumbsView.items;
        // indexOf relies on FolderInfo equality; a folder that is not among the crumbs gives -1,
        // so nothing is trimmed, but the folder still loads.
        int index = items.indexOf(folder);
        // Example: with crumbs A, B, C, D and B clicked, the index is 1, so D and then C are
        // removed, leaving A, B.
        while (index >= 0 && items.size() > index + 1) {
            items.remove(items.size() - 1);
        }
        fragment.loadFolderContents(folder.slug, true);
    }

    @Override
    public void onSelectionCleared(RecyclerView recyclerView) {
        MyFilesFragment fragment = this.fragment;
        // The upload button is shown without checking the multiselect state, unlike in the
        // long-click and scroll handlers.
        fragment.updateUploadButtonVisibility(View.VISIBLE);
        fragment.updateMultiselectMenuItems();
    }

    /**
     * One fragment may be wrapped by several instances, one for each mode in use.
     */
    public MyFilesCallbacks(MyFilesFragment myFilesFragment, int i) {
        this.mode = i;
        this.fragment = myFilesFragment;
    }
}
