package app.myfiles;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import api.ApiClient;
import api.ApiProvider;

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

import collections.ListUtils;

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

import listeners.ListenerAdapter;
import requests.FolderDeleteRequest;
import text.StringUtils;
import trash.TrashFragment;

/**
 * Single listener object for the my-files screen; the mode passed at construction picks which
 * onTaskDone branch runs, while the other callbacks ignore it.
 */
public final class MyFilesCallbacks implements ScrollAwareFloatingActionButton.ScrollVisibilityListener, SearchQueryView.SearchActiveListener, BreadcrumbsView.OnFolderClickListener, MultiselectLayout.ActionListener, UploadSourceDialog.UploadSelectionListener, ActivityTask.ResultCallback, MultiselectAdapter.SelectionStateListener, MultiselectAdapter.MultiselectHost, MultiselectAdapter.ItemSelectionCallback, MultiselectAdapter.ClearListener {
    public final int mode;
    public final MyFilesFragment fragment;

    @Override
    public void onFilesSelected(ArrayList arrayList) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        GallatorFragmentActivity activity = fragment.getGallatorActivity();
        if (activity != null) {
            activity.openFragment(UploadFragment.newInstance(fragment.currentFolder, arrayList));
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, Object obj, boolean selectionMode) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        fragment.updateSelectionUi();
        if (!selectionMode) {
            if (obj instanceof FileListItem) {
                ((FileListItem) obj).open((GallatorFragmentActivity) fragment.I(), view, null, "my_files");
            } else if (obj instanceof FolderInfo) {
                // The old items are dropped before navigating so the list does not show the
                // previous folder's rows while the new one loads.
                fragment.loadedItems.clear();
                fragment.refreshList();
                FolderInfo folder = (FolderInfo) obj;
                String slug;
                if (folder.isParentLink() && fragment.selectFolderOnly) {
                    // Going up: drop the last breadcrumb and open the parent of the current folder.
                    BreadcrumbsView breadcrumbsView = fragment.breadcrumbsView;
                    // The root breadcrumb is always kept; with a single entry nothing is removed.
                    if (breadcrumbsView.folders.size() > 1) {
                        List<FolderInfo> folders = breadcrumbsView.folders;
                        folders.remove(folders.size() - 1);
                    }
                    FolderInfo currentFolder = fragment.currentFolder;
                    // With no current folder there is no parent slug to go to, so navigation stops
                    // after the list was already cleared.
                    if (currentFolder == null) {
                        return;
                    }
                    slug = currentFolder.parentSlug;
                } else {
                    // Leaving a search: clear the query and keep only the root breadcrumb.
                    if (!StringUtils.isEmpty(fragment.filesQuery.searchText)) {
                        fragment.toolbar.getSearchQueryView().clear();
                        fragment.filesQuery.searchText = null;
                        fragment.foldersQuery.searchText = null;
                        BreadcrumbsView breadcrumbsView = fragment.breadcrumbsView;
                        if (breadcrumbsView.folders.size() > 1) {
                            // Removes from the end down to index 1, leaving only the root entry,
                            // e.g. five crumbs become one.
                            for (int index = breadcrumbsView.folders.size() - 1; index > 0; index--) {
                                breadcrumbsView.folders.remove(index);
                            }
                        }
                    }
                    slug = folder.slug;
                }
                // Both branches end here with the slug to open; true is passed on every
                // navigation.
                fragment.loadFolderContents(slug, true);
            } else if (obj instanceof TrashItem) {
                GallatorFragmentActivity activity = fragment.getGallatorActivity();
                if (activity != null) {
                    activity.openFragment(new TrashFragment());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, Object obj) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        MultiselectAdapter adapter = (MyFilesAdapter) fragment.adapter;
        if (adapter != null) {
            fragment.setFloatingButtonVisibility(adapter.selectionMode ? View.GONE : View.VISIBLE);
        }
        fragment.updateSelectionUi();
        return true;
    }

    @Override
    public void onScrollIdle(RecyclerView recyclerView) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        MultiselectAdapter adapter = (MyFilesAdapter) fragment.adapter;
        if (adapter != null) {
            fragment.setFloatingButtonVisibility(adapter.selectionMode ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onAction(int i, SparseBooleanArray sparseBooleanArray, List list) {
        MyFilesFragment fragment = this.fragment;
        Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
        Objects.requireNonNull(fragment);
        ArrayList<FileListItem> files = new ArrayList<>();
        ArrayList<FolderInfo> folders = new ArrayList<>();
        if (fragment.collectCheckedItems(files, folders)) {
            String action;
            if (i == R.string.move) {
                // Mode 5 makes a finished move clear the selection and reload the list.
                MoveItemsTask moveTask = new MoveItemsTask(fragment.I(), fragment.getCurrentFolderId(), list, new MyFilesCallbacks(fragment, 5));
                MyFilesFragment.showFolderPicker((FragmentActivity) moveTask.getContext(), moveTask.items, new ListenerAdapter(moveTask), null);
                action = "move";
            } else if (i == R.string.remove) {
                // Mode 6 does the same for delete; files and folders go to separate endpoints and
                // each call is skipped when its list is empty.
                MixedDeleteTask deleteTask = new MixedDeleteTask(fragment.I(), list, new MyFilesCallbacks(fragment, 6));
                ApiClient apiClient = ApiProvider.get(deleteTask.getContext());
                if (!deleteTask.items.isEmpty()) {
                    apiClient.fileApi.deleteItems(deleteTask.items, new MixedDeleteCallback(deleteTask));
                }
                if (!deleteTask.folders.isEmpty()) {
                    FolderDeleteRequest request = new FolderDeleteRequest(0);
                    for (FolderInfo folder : deleteTask.folders) {
                        request.getSlugs().add(folder.slug);
                    }
                    ApiProvider.get(deleteTask.getContext()).folderApi.deleteFolders(request, new FolderDeleteCallbackMixed(deleteTask));
                }
                action = "delete";
            } else if (i == R.string.rename) {
                DialogTask dialogTask;
                // Rename acts on one item only: the first checked file, or the first folder when
                // no file is checked.
                if (files.size() > 0) {
                    dialogTask = new RenameFileDialogTask(fragment, ListUtils.first(files), new MyFilesCallbacks(fragment, 7));
                    dialogTask.show();
                } else if (folders.size() > 0) {
                    dialogTask = new RenameFolderDialogTask(fragment, ListUtils.first(folders), new MyFilesCallbacks(fragment, 8));
                    dialogTask.show();
                }
                action = "rename";
            } else if (i == R.string.select_all) {
                fragment.adapter.selectAll();
                int total = fragment.filesPage.total + fragment.foldersPage.total;
                FolderInfo currentFolder = fragment.currentFolder;
                // The parent link row is counted in the totals but is not a real item, so it is
                // subtracted, e.g. 10 files plus 4 folders under a parent gives 13.
                int count = currentFolder != null && currentFolder.hasParentFolder() ? total - 1 : total;
                FragmentActivity activity = fragment.I();
                Object[] args = {fragment.listView.getCheckedItemCount(), count};
                SnackbarUtils.show(activity, fragment.S().getString(R.string.selected_x_from_x_items, args), null, null);
                action = "select_all";
            } else {
                // Unknown actions are still tracked, with an empty action name.
                action = "";
            }
            Analytics.getInstance().trackAction(fragment.I(), action);
        }
        return false;
    }

    @Override
    public void onTaskDone(Object obj) {
        switch (this.mode) {
            // Move finished.
            case 5:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    fragment.reload(false);
                    return;
                }
            // Delete finished.
            case 6:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    fragment.reload(false);
                    return;
                }
            // File rename finished; the renamed file is not used.
            case 7:
                {
                    MyFilesFragment fragment = this.fragment;
                    FileListItem file = (FileListItem) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    return;
                }
            // Folder rename finished; the renamed folder is not used.
            case 8:
                {
                    MyFilesFragment fragment = this.fragment;
                    FolderInfo folder = (FolderInfo) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.clearAdapter();
                    return;
                }
            // Modes 13 and 17 only redraw the rows without reloading.
            case 13:
                {
                    BaseFileListFragment fragment = this.fragment;
                    FolderInfo folder = (FolderInfo) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.refreshList();
                    return;
                }
            case 14:
                {
                    MyFilesFragment fragment = this.fragment;
                    List result = (List) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reload(false);
                    return;
                }
            // Only the header is refreshed here.
            case 15:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.refreshHeader();
                    return;
                }
            case 16:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reload(false);
                    return;
                }
            case 17:
                {
                    BaseFileListFragment fragment = this.fragment;
                    FileListItem file = (FileListItem) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.refreshList();
                    return;
                }
            default:
                {
                    MyFilesFragment fragment = this.fragment;
                    Void result = (Void) obj;
                    Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                    fragment.reload(false);
                    return;
                }
        }
    }

    /**
     * mode selects the onTaskDone branch; see the cases there.
     */
    public MyFilesCallbacks(MyFilesFragment myFilesFragment, int i) {
        this.mode = i;
        this.fragment = myFilesFragment;
    }
}
