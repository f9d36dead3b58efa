/*
 * Shows the signed-in user's folders and files as one mixed list, and doubles as a folder picker
 * inside SelectFolderDialog. Every navigation goes through loadFolderContents, which lists the
 * folder's subfolders; on success it builds the adapter and calls loadPage, which appends pages of
 * files to the same listItems. The two query objects, listItems, currentFolder and the pagination
 * payloads are shared by these callbacks, and stale file pages are dropped by comparing folder
 * slugs. onCreateView must read the arguments before onActivityCreated starts the first
 * reloadFiles. The favorites and select-folder flags change which rows, menu entries and toolbar
 * parts are shown.
 */
package cz.gallator.app.v3.myfiles;

import api.request.BatchTransferRequest;
import api.request.DepthSearchRequest;
import api.request.FolderRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import api.ApiError;
import api.ContextApi;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.api.model.FileListResponse;
import app.api.model.FolderInfo;
import app.api.model.FolderResponse;
import app.api.model.UserInfo;

import app.downloads.ui.DownloadActionMenu;

import app.filelist.BaseFileListFragment;
import app.filelist.FileRowDownloadCallback;

import app.myfiles.DialogButtonClickListener;
import app.myfiles.ItemActionClickListener;
import app.myfiles.MyFilesAdapter;
import app.myfiles.MyFilesCallbacks;
import app.myfiles.MyFilesSelectableAdapter;
import app.myfiles.MyFilesToolbarClickListener;
import app.myfiles.RunnableCallback;
import app.myfiles.SelectionActionClickListener;
import app.myfiles.TrashItem;

import scroll.ScrollToTopRunnable;

import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.homepage.HomepageAppBarLayout;
import cz.gallator.app.v3.pub.FileListRow;
import cz.gallator.app.v3.view.ContentTypeFilterView;
import cz.gallator.app.v3.view.FabScrollListener;
import cz.gallator.app.v3.view.MultiselectLayout;
import cz.gallator.app.v3.view.ScrollAwareFloatingActionButton;
import cz.gallator.app.v3.view.SearchQueryView;
import cz.gallator.app.v3.view.SpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import analytics.Analytics;
import filters.FilterOptions;
import tracking.AnalyticsListener;
import state.FragmentStateCache;
import text.StringUtils;
import app.ui2.ContentTypeHost;
import app.log.Logger;
import callbacks.ResultCallback;
import search.SearchState;
import com.google.android.material.tabs.TabLayout;

public class MyFilesFragment extends BaseFileListFragment<MyFilesAdapter>
   implements DownloadActionMenu.ItemClickHandler
{
   /**
    * Sort keys the folder listing accepts; setSort passes any other file sort to folders as
    * "name". LinkedHashSet keeps the insertion order.
    */
   public static final Set<String> SORT_OPTION_KEYS = new LinkedHashSet<>(Arrays.asList("name", "-name", "-created", "created"));
   /**
    * Rows shown by the adapter, which receives this same list instance in setupAdapter, so it must
    * be changed in place rather than reassigned. Order after a folder load: optional ".." entry,
    * subfolders, optional TrashItem, then files appended page by page.
    */
   public final List<Object> listItems = new ArrayList<>();
   /**
    * Each is replaced by the payload of the latest folder or file response; loadPage compares a
    * requested offset against filePagination.itemsCount to stop asking past the end.
    */
   public BatchTransferRequest folderPagination = new BatchTransferRequest(0);
   public BatchTransferRequest filePagination = new BatchTransferRequest(0);

   /**
    * Holds the files listing parameters for the files (not folders) listing.
    */
   public final FolderRequest fileQuery = new FolderRequest();
   /**
    * Holds the files listing parameters for the folders (not files) listing.
    */
   public final DepthSearchRequest folderQuery = new DepthSearchRequest();

   /**
    * Root folder of the logged-in user.
    */
   public String rootFolderPath;

   /**
    * Path of the folder to which should this MyFilesFragment navigate first, taken from the "folder" argument;
    * falls back to the root folder.
    */
   public String initialFolderPath;

   /**
    * Set from a folder response unless it is the back-button entry; null before the first response
    * and after reloadFiles(true). loadPage uses its slug to discard file pages for a folder the
    * user has already left.
    */
   public FolderInfo currentFolder;
   public MultiselectLayout multiselectLayout;

   public ScrollAwareFloatingActionButton uploadButton;
   public BreadcrumbsView breadcrumbsView;

   /**
    * From the "isSelectFolderDialog" argument: hides the toolbar, skips file listing, and adds the
    * ".." entry below the root.
    */
   public boolean selectFolderOnly = false;
   /**
    * From the "isFavorites" argument: hides tabs, breadcrumbs and the upload button, drops Move,
    * and keeps file listing depth at 0.
    */
   public boolean favoritesMode = false;

   /**
    * From the "presetQuery" argument; seeds both queries' search text and picks the analytics
    * screen name in onResume.
    */
   public String presetQuery;
   /**
    * Set by onQuerySubmitted and cleared by the next successful file page, so each submitted
    * search sends "search_completed" at most once.
    */
   public boolean trackSearchOnLoad = false;

   public MyFilesFragment()
   {
      super();
   }

   /**
    * Breadcrumbs are hidden in favorites or select-folder mode and visible otherwise; each folder
    * response calls this, undoing the GONE set by reloadFiles(true).
    */
   public static void updateBreadcrumbsVisibility(MyFilesFragment fragment)
   {
      fragment.breadcrumbsView.setVisibility((fragment.favoritesMode || fragment.selectFolderOnly) ? View.GONE : View.VISIBLE);
   }

   @Override
   public void onTabReselected(TabLayout.Tab tab)
   {
      // scroll list to top
      if (adapter != null && !adapter.multiselectActive)
         new Handler().post(new ScrollToTopRunnable(filesList, 0));
   }

   @Override
   public void setTabsVisible(boolean visible)
   {
      // In favorites mode tabs stay hidden even when a caller asks to show them.
      if (favoritesMode && visible)
         visible = false;
      if (appBarLayout != null)
         appBarLayout.getTabsView().setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Wires the sort spinner and the content type filter to the same setSort runnable, so a change
    * in either control re-reads both values before reloading.
    */
   @Override
   public void onControllerCreated(ContentTypeHost controller)
   {
      SpinnerView lc = controller.getSortSpinnerView();
      ContentTypeFilterView seg = controller.getContentTypeFilterView();
      // Applies the chosen sort and content type and reloads; folders take only the sorts they
      // support and fall back to "name".
      Runnable setSort = () -> {
         String sort = (String) lc.getSelectedValue();
         fileQuery.sortBy = sort;
         // For example "-created" is kept for folders, while "-size" or "extension" makes folders
         // sort by "name".
         folderQuery.sortBy = SORT_OPTION_KEYS.contains(sort) ? sort : "name";
         fileQuery.filetype = (String) seg.getSelectedValue();
         // false keeps the current folder rather than returning to the start folder.
         reloadFiles(false);
      };

      // Sort spinner
      if (FilterOptions.sortOptions == null)
      {
         FilterOptions.sortOptions = Arrays.asList(
            SpinnerView.SelectableItem.create("name", R.string.order_name),
            SpinnerView.SelectableItem.create("-name", R.string.order_name_minus),
            SpinnerView.SelectableItem.create("-created", R.string.order_created),
            SpinnerView.SelectableItem.create("created", R.string.order_created_minus),
            SpinnerView.SelectableItem.create("-size", R.string.order_big_size),
            SpinnerView.SelectableItem.create("size", R.string.order_small_size),
            SpinnerView.SelectableItem.create("extension", R.string.order_extension),
            SpinnerView.SelectableItem.create("-extension", R.string.order_extension_minus));
      }

      lc.setItems(FilterOptions.sortOptions);
      lc.setOnValueChangedCallback(new RunnableCallback(setSort, 0));

      // Type spinner
      if (FilterOptions.contentTypeOptions == null)
      {
         FilterOptions.contentTypeOptions = Arrays.asList(
            new ContentTypeFilterView.Item(null, R.string.category_all),
            new ContentTypeFilterView.Item("video", R.string.category_video),
            new ContentTypeFilterView.Item("image", R.string.category_images),
            new ContentTypeFilterView.Item("archive", R.string.category_archive),
            new ContentTypeFilterView.Item("audio", R.string.category_audio),
            new ContentTypeFilterView.Item("document", R.string.category_document),
            new ContentTypeFilterView.Item("ebook", R.string.category_ebook),
            new ContentTypeFilterView.Item("subtitle", R.string.category_subtitle));
      }

      seg.setItems(FilterOptions.contentTypeOptions);
      seg.setOnValueChangedCallback(new RunnableCallback(setSort, 1));
   }


   /**
    * Nothing happens while the list is empty; only positions above 1 are passed to loadPage as a
    * page number for the current folder.
    */
   @Override
   public void onItemSelected(int position)
   {
      if (listItems.isEmpty())
         return;
      if (position > 1)
      {
         if (currentFolder != null)
            loadPage(currentFolder.slug, position);
      }
   }

   @Override
   public void setAdapterEnabled(boolean enabled)
   {
      if (adapter != null)
         adapter.enabled = enabled;

      // noFilter holds only when folders and files both sort by "name" and no content type is set;
      // for example a file sort of "-created" makes it false and attaches the clear-filters
      // handler to the empty-state action, otherwise the handler is null.
      boolean noFilter = "name".equals(folderQuery.sortBy);
      noFilter = noFilter && (fileQuery.filetype == null ? true : fileQuery.filetype.equals(null)) && "name".equals(fileQuery.sortBy);

      View.OnClickListener clearHandler = !noFilter
         ? new MyFilesToolbarClickListener(this, 1)
         : null;
      nothingHereView.setAction(R.string.clear_all_filters, R.drawable.v3_ic_vector_cleanup_16, clearHandler);
   }

   /**
    * The first load starts here, using the queries and initialFolderPath filled in by
    * onCreateView; with currentFolder still null, reloadFiles(false) loads initialFolderPath.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      reloadFiles(false);
   }

   /**
    * Only clears the adapter's selection; the adapter must already exist.
    */
   public final void clearAdapter()
   {
      adapter.clearSelection();
   }

   public String getCurrentFolderPath()
   {
      // Falls back to the root path until a folder response has set currentFolder.
      return currentFolder == null ? rootFolderPath : currentFolder.slug;
   }

   /**
    * Reads the arguments into fields; with no arguments an empty Bundle supplies the defaults:
    * both sorts "name", no content type, no folder and both mode flags false.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.v3_fragment_my_files, container, false);

      Bundle defaultArguments = getArguments() == null
         ? new Bundle()
         : getArguments();
      FragmentActivity activity = getActivity();

      fileQuery.sortBy = defaultArguments.getString("sortFiles", "name");
      fileQuery.filetype = defaultArguments.getString("contentType", null);
      folderQuery.sortBy = defaultArguments.getString("sortFolders", "name");

      UserInfo user = LoginSessionManager.getSessionManager(activity).user;
      // With no user in the session the root path stays null; loadFolderContents then returns at
      // once for an empty path.
      rootFolderPath = user != null ? user.rootFolderSlug : null;
      initialFolderPath = defaultArguments.getString("folder");
      selectFolderOnly = defaultArguments.getBoolean("isSelectFolderDialog", false);
      favoritesMode = defaultArguments.getBoolean("isFavorites", false);
      presetQuery = defaultArguments.getString("presetQuery");
      fileQuery.searchQuery = presetQuery;
      folderQuery.searchQuery = presetQuery;

      breadcrumbsView = new BreadcrumbsView(requireContext());
      breadcrumbsView.setOnFolderClickListener(new MyFilesCallbacks(this, 2));

      if (favoritesMode || selectFolderOnly)
         breadcrumbsView.setVisibility(View.GONE);

      // No folder argument means starting at the root with a rebuilt trail; a folder other than
      // the root gets the root pushed first, so the trail begins at the root before the folder
      // response pushes the target. A folder equal to the root changes nothing here.
      if (StringUtils.isEmpty(initialFolderPath))
      {
         initialFolderPath = rootFolderPath;
         breadcrumbsView.rebuildItems();
      }
      else if ((initialFolderPath == null ? rootFolderPath != null : !initialFolderPath.equals(rootFolderPath)))
         breadcrumbsView.pushFolder(FolderInfo.createRoot(activity));

      multiselectLayout = view.findViewById(R.id.multiselect_menu);
      multiselectLayout.addMenuItem(R.drawable.ic_vector_select_all, R.string.select_all, Integer.MAX_VALUE);
      // Move is left out of the multiselect menu in favorites mode.
      if (!favoritesMode)
         multiselectLayout.addMenuItem(R.drawable.ic_vector_move, R.string.move, Integer.MAX_VALUE);
      multiselectLayout.addMenuItem(R.drawable.v3_ic_vector_trash, R.string.remove, Integer.MAX_VALUE);
      // Rename is the only entry given item classes, so updateMultiselectMenuItems shows it by
      // selection counts; the other entries have none and are always shown.
      multiselectLayout.addMenuItem(R.drawable.ic_vector_rename, R.string.rename, 1, FileListItem.class, FolderInfo.class);

      multiselectLayout.setOnActionClickListener(new MyFilesCallbacks(this, 3));
      multiselectLayout.setMultiselectHeaderLayout(view.findViewById(R.id.multiselect_header));

      uploadButton = view.findViewById(R.id.upload_files);
      uploadButton.setOnClickListener(new MyFilesToolbarClickListener(this, 0));

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      // Runs after the base class has set up controller, filesList and appBarLayout. The content
      // type filter starts hidden, and both controls preselect the values read from the arguments.
      ContentTypeHost controller = this.controller;
      controller.setContentTypeFilterVisible(false);
      controller.getContentTypeFilterView().selectValue(fileQuery.filetype);
      controller.getSortSpinnerView().selectValue(fileQuery.sortBy);

      HomepageAppBarLayout toolbar = appBarLayout;

      // The folder picker hides the whole toolbar; favorites mode hides only the tabs and the
      // upload button.
      if (selectFolderOnly)
      {
         if (toolbar != null)
            toolbar.setVisibility(View.GONE);
      }
      else
      {
         if (favoritesMode)
         {
            if (toolbar != null)
               toolbar.getTabsView().setVisibility(View.GONE);
            updateUploadButtonVisibility(View.GONE);
         }
      }

      // The navigation item is marked only outside select-folder mode.
      if (!selectFolderOnly)
         getHomepageActivity().checkMenuItem(R.id.menu_files);

      // hides and shows the upload button while the list scrolls
      MyFilesCallbacks fabListener = new MyFilesCallbacks(this, 0);
      if (filesList != null)
         filesList.addOnScrollListener(new FabScrollListener(uploadButton, fabListener));

      if (toolbar != null)
      {
         SearchQueryView searchQueryView = toolbar.getSearchQueryView();
         searchQueryView.setQuery(presetQuery);
         searchQueryView.setSearchActiveCallback(new MyFilesCallbacks(this, 1));
         // A preset query takes priority; without one, search text kept in
         // HomepageActivityV3.recentFragments is restored and the input is focused.
         if (StringUtils.isEmpty(presetQuery))
         {
            Context lifetimeContext = getContext();
            SearchState state = lifetimeContext instanceof HomepageActivityV3 ? ((HomepageActivityV3)lifetimeContext).recentFragments : null;
            if (state != null && !StringUtils.isEmpty(state.text))
            {
               searchQueryView.setQuery(state.text);
               searchQueryView.searchInput.requestFocus();
            }
         }
      }
   }

   @Override
   public boolean handleBackPressed()
   {
      // navigate to the parent folder when not at the root
      FolderInfo folder = currentFolder;
      // Returns true when it moved up to the parent, or false at the root, before the first load,
      // or in favorites mode, leaving the back press to the caller.
      if (folder != null && !folder.isRoot() && !favoritesMode)
      {
         loadFolderContents(currentFolder.parentFolderSlug, true);
         return true;
      }
      return false;
   }

   public static MyFilesFragment newInstance()
   {
      // Attaches an empty Bundle, so onCreateView falls back to its defaults unless a caller adds
      // keys.
      MyFilesFragment fragment = new MyFilesFragment();
      fragment.setArguments(new Bundle());
      return fragment;
   }

   @Override public String getAnalyticsName()
   {
      return "my_files";
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // A preset query reports "my_files_search" instead of "my_files".
      Analytics.getInstance().trackScreen(getActivity(), StringUtils.isEmpty(presetQuery) ? "my_files" : "my_files_search");
   }

   public void navigateToFolder(String slug)
   {
      loadFolderContents(slug, true);
   }

   /**
    * initial=true clears the list and currentFolder and restarts from initialFolderPath, hiding
    * breadcrumbs until the folder response shows them again; false reloads the current folder, or
    * initialFolderPath if none is loaded yet. Both reset the scroll listener to page 1.
    */
   public void reloadFiles(boolean initial)
   {
      scrollListener.resetPage(1);
      if (initial)
      {
         currentFolder = null;
         listItems.clear();
         notifyAdapter();
      }

      if (initial)
         breadcrumbsView.setVisibility(View.GONE);

      String path = initial || currentFolder == null ? initialFolderPath : currentFolder.slug;
      loadFolderContents(path, true);
   }

   /**
    * Appends one page of files for folderPath to listItems; loadFolderContents calls it with page
    * 1 after listing subfolders.
    */
   public final void loadPage(String folderPath, int page)
   {
      if (selectFolderOnly) // Listing files should never be done for "Select folder" file listing
      {
         Logger.error("GallatorAPP", "ignoring files listing selectFolderDialogOnly == true");
         updateLoadingState(false, listItems.size());
         updateSortSpinnerVisibility();
         setSelectionEnabled(false);
         return;
      }

      // Page 1 gives offset 0; with a limit of 20, page 3 gives 40. If filePagination reported 30
      // items, that page returns before any request.
      int offset = (page - 1) * fileQuery.limit;
      if (filePagination != null && offset > filePagination.itemsCount)
         return;

      setSelectionEnabled(true);

      fileQuery.folderSlug = folderPath;
      fileQuery.offset = offset;
      // Depth is 0 in favorites mode or without a search text, and -1 when a search text is set
      // outside favorites.
      fileQuery.depth = favoritesMode
         ? 0
         : (StringUtils.isEmpty(fileQuery.searchQuery) ? 0 : -1);

      FragmentActivity context = getActivity();
      if (context == null)
         return;

      ContextApi.fromContext(context).fileListApi.loadFolderFiles(fileQuery, true, new ResultCallback<FileListResponse>()
      {
         @Override
         public void onSuccess(FileListResponse result, int page)
         {
            // Drops the page unless no folder is loaded, no path was given, or the current
            // folder's slug still equals the requested path, so a late page from a folder the user
            // left is not mixed in.
            if (currentFolder == null || folderPath == null || currentFolder.slug.equals(folderPath))
            {
               filePagination = (BatchTransferRequest)result.payload;

               for(FileListItem fli : result.files)
               {
                  // Loaded files are marked as checked: the user's own, which the action sheet
                  // offers to move.
                  fli.checked = true;
                  listItems.add(fli);
               }

               updateLoadingState(false, listItems.size());
               updateSortSpinnerVisibility();
               setSelectionEnabled(false);
               if (trackSearchOnLoad)
               {
                  trackSearchOnLoad = false;
                  Analytics analytics = Analytics.getInstance();
                  FragmentActivity activity = getActivity();
                  AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
                  // The count includes folder, back-button and trash rows; 10 is "small", 11 to
                  // 100 "medium", 101 or more "big".
                  int count = listItems.size();
                  params.put("count", count <= 10 ? "small" : count <= 100 ? "medium" : "big");
                  params.put("sort", fileQuery.sortBy);
                  params.put("content_type", fileQuery.filetype);
                  analytics.trackEvent(activity, "search_completed", params);
               }

               updateEmptyState();
            }
         }

         @Override
         public void onFailure(FileListResponse result, ApiException err)
         {
            // A failed first page (offset 0) passes -1, a later page passes 1.
            updateLoadingState(false, fileQuery.offset < 1 ? -1 : 1);
            setSelectionEnabled(false);
            updateEmptyState();
         }

         // In favorites mode with nothing listed, the sort spinner is hidden after both success
         // and failure.
         private void updateEmptyState()
         {
            if (favoritesMode && listItems.isEmpty())
            {
               ContentTypeHost controller = MyFilesFragment.this.controller;
               if (controller != null)
                  controller.setSortSpinnerViewVisible(false);
            }
         }
      });
   }

   /**
    * Starts every navigation; an empty or null path does nothing. Clears the list and shows
    * loading before the request, and asks for up to 500 subfolders at offset 0.
    */
   public final void loadFolderContents(String folderPath, boolean retryWithRoot)
   {
      if (StringUtils.isEmpty(folderPath))
         return;

      updateLoadingState(true, 1);

      listItems.clear();

      folderQuery.owner = folderPath;
      folderQuery.offset = 0;
      folderQuery.limit = 500; // subfolders are loaded in a single page
      // The cleared list is shown even if the fragment has no activity and the request is then
      // skipped.
      notifyAdapter();

      FragmentActivity context = getActivity();
      if (context == null)
         return;

      HomepageAppBarLayout toolbar = appBarLayout;
      if (toolbar != null)
      {
         ContentTypeHost controller = this.controller;
         if (controller != null)
         {
            controller.setSortSpinnerViewVisible(true);

            // Outside favorites mode the content type filter is shown while the search input is
            // visible, or whenever a content type is already set, so an active filter stays
            // adjustable.
            boolean showContentTypeFilter =
               (favoritesMode)
                  ? false
                  : ((toolbar.getSearchQueryView().inputContainer.getVisibility() == View.VISIBLE)
                     ? true
                     : fileQuery.filetype != null);
            controller.setContentTypeFilterVisible(showContentTypeFilter);
         }
      }

      ContextApi.fromContext(context).folderService.listFolders(folderQuery, new ResultCallback<FolderResponse>()
      {
         @Override
         public void onSuccess(FolderResponse result, int page)
         {
            MyFilesFragment.this.folderPagination = (BatchTransferRequest)result.payload;
            // Cleared again because file pages from an earlier folder may have been appended since
            // loadFolderContents cleared it.
            listItems.clear();

            FolderInfo folder = result.folder;

            if (folder != null)
            {
               if (!folder.isRoot() && selectFolderOnly)
               {
                  List<Object> items = listItems;
                  // FolderInfo.current is a static ".." entry created once and shared by every
                  // instance; it heads the picker's list below the root.
                  if(FolderInfo.current == null)
                  {
                     FolderInfo backButton = new FolderInfo();
                     FolderInfo.current = backButton;
                     backButton.type = "back-button";
                     backButton.name = "..";
                  }

                  items.add(FolderInfo.current);
               }

               if (!folder.isBackButton())
               {
                  currentFolder = folder;
                  updateUploadButtonVisibility(View.VISIBLE);
               }

               // At the root the trail is reset to that single entry; elsewhere the folder is
               // pushed onto the existing trail.
               if (folder.isRoot())
               {
                  updateBreadcrumbsVisibility(MyFilesFragment.this);
                  breadcrumbsView.items.clear();
                  breadcrumbsView.pushFolder(folder);
               }
               else
               {
                  updateBreadcrumbsVisibility(MyFilesFragment.this);
                  breadcrumbsView.pushFolder(folder);
               }
            }

            // Subfolders are listed only without a content type filter, and folders of type
            // "favorites" are never listed.
            for (FolderInfo fi : result.subfolders)
               if (!"favorites".equals(fi.type) && fileQuery.filetype == null)
                  listItems.add(fi);

            // The trash entry appears only at the root, without a content type filter and outside
            // the folder picker.
            if (folder != null && folder.isRoot() && fileQuery.filetype == null && !selectFolderOnly)
               listItems.add(new TrashItem());

            // The adapter is created on the first successful response; exceptions from setup or
            // from starting the file listing are logged and not passed on.
            try
            {
               setupAdapter(MyFilesFragment.this);
               loadPage(folderPath, 1);
            }
            catch (Exception e)
            {
               Logger.exception(e);
            }
         }

         @Override
         public void onFailure(FolderResponse result, ApiException err)
         {
            // A missing folder retries once at the root with retry disabled, so a missing root
            // ends the chain; the loading state is cleared in every case.
            if (ApiError.folderNotFound.matches(err) && retryWithRoot)
            {
               loadFolderContents(rootFolderPath, false);
            }
            updateLoadingState(false, -1);
         }
      });
   }

   @Override
   public void onQuerySubmitted(String query)
   {
      // Both queries get the new text and offset 0, and the flag makes the next completed file
      // page report the search; reloadFiles(true) restarts from initialFolderPath.
      trackSearchOnLoad = true;
      fileQuery.searchQuery = query;
      fileQuery.offset = 0;
      folderQuery.searchQuery = query;
      folderQuery.offset = 0;
      scrollListener.resetPage(1);
      reloadFiles(true);
   }

   public final void updateUploadButtonVisibility(int parentVisibility)
   {
      // Favorites mode and a current folder of type "favorites" both force GONE; otherwise the
      // caller's visibility is used.
      int visibility = !favoritesMode
         ? ((currentFolder != null && "favorites".equals(currentFolder.type)) ? View.GONE : parentVisibility)
         : View.GONE;
      uploadButton.setVisibility(visibility);
   }

   public final void updateSortSpinnerVisibility()
   {
      // The adapter header flag and the sort spinner both follow !selectFolderOnly.
      if (adapter != null)
         adapter.hasHeader = !selectFolderOnly;
      controller.getSortSpinnerView().setVisibility(!selectFolderOnly ? View.VISIBLE : View.GONE);
   }

   /**
    * Walks the checked positions from the highest key down, so both lists come out in reverse list
    * order; positions whose value is false and rows of other types, such as TrashItem, are
    * skipped. Returns whether anything of either kind was found.
    */
   public final boolean collectCheckedItems(List<FileListItem> checkedFiles, List<FolderInfo> checkedFolders)
   {
      SparseBooleanArray checkedPositions = filesList.getCheckedItemPositions();
      for (int i = checkedPositions.size() - 1; i >= 0; --i)
      {
         if (checkedPositions.valueAt(i))
         {
            Object item = adapter.getItem(checkedPositions.keyAt(i));
            if (item instanceof FileListItem)
               checkedFiles.add((FileListItem)item);
            else if (item instanceof FolderInfo)
               checkedFolders.add((FolderInfo)item);
         }
      }

      return checkedFiles.size() > 0 || checkedFolders.size() > 0;
   }

   public final void updateMultiselectMenuItems()
   {
      List<FileListItem> checkedFiles = new ArrayList<>();
      List<FolderInfo> checkedFolders = new ArrayList<>();
      collectCheckedItems(checkedFiles, checkedFolders);

      int numFiles = checkedFiles.size(), numFolders = checkedFolders.size(), numTotal = numFiles + numFolders;
      for (MultiselectLayout.MenuEntry item : multiselectLayout.getMenuItems())
      {
         List types = item.acceptedClasses;
         int limit = item.order;
         MenuItem mi = item.menuItem;

         // An entry accepting both classes needs 1 to limit items in total, one accepting a single
         // class counts only that class, and an entry with no classes is always shown; with a
         // limit of 1, one selected item shows the entry and two hide it.
         boolean show = types.contains(FileListItem.class) && types.contains(FolderInfo.class) ? numTotal > 0 && numTotal <= limit :
            (types.contains(FileListItem.class) ? numFiles > 0 && numFiles <= limit :
               (types.contains(FolderInfo.class) ? numFolders > 0 && numFolders <= limit : types.size() < 1));

         if (mi != null)
            mi.setVisible(show);

         // An entry with an action that is not shown is moved to the overflow menu instead.
         if (item.action != null)
            item.inMoreMenu = !show;
      }
      multiselectLayout.resetMenuChecks();
   }

   /**
    * Keeps folders and other rows and drops files flagged inTrash, rebuilding listItems in place
    * because the adapter holds this same instance. Does nothing without a context or adapter.
    */
   public final void removeHiddenItems()
   {
      if (getContext() == null)
         return;

      MyFilesAdapter adapter = this.adapter;
      if(adapter == null)
         return;

      List<Object> tempList = new ArrayList<>();

      for (Object item: listItems)
      {
         if (!(item instanceof FolderInfo) && item instanceof FileListItem && ((FileListItem)item).inTrash)
            continue;
         tempList.add(item);
      }
      listItems.clear();
      listItems.addAll(tempList);
      adapter.notifyDataSetChanged();
   }

   /**
    * Builds the adapter only once, over fragment.listItems; later calls only refresh spinner
    * visibility, turn selection off and leave multiselect mode.
    */
   public static void setupAdapter(MyFilesFragment fragment)
   {
      MyFilesAdapter adapter = fragment.adapter;
      if (adapter == null)
      {
         adapter = new MyFilesSelectableAdapter(fragment, fragment.getActivity(), fragment, fragment.filesList, fragment.listItems);
         fragment.adapter = adapter;
         fragment.filesList.setAdapter(adapter);

         adapter.selectionStateListener = new MyFilesCallbacks(fragment, 9);

         adapter.host = new MyFilesCallbacks(fragment, 10);

         // Outside the folder picker the adapter gets its selection callbacks and the multiselect
         // menu; the picker gets neither.
         if (!fragment.selectFolderOnly)
         {
            adapter.choiceDisabled = true;
            adapter.itemSelectionCallback = new MyFilesCallbacks(fragment, 11);
            adapter.clearListener = new MyFilesCallbacks(fragment, 12);

            adapter.attachMultiselectLayout(fragment.multiselectLayout);
         }
      }

      fragment.updateSortSpinnerVisibility();

      fragment.setSelectionEnabled(false);
      adapter.setMultiselectMode(false);
   }

   /**
    * Does nothing without an activity; the dialog carries both listeners and the starting folder,
    * and is shown under the tag "my_files_select_folder".
    */
   public static void showSelectFolderDialog(FragmentActivity activity, String folderPath,
      MyFilesFragment.SelectFolderDialog.FolderSelectListener folderListener,
      MyFilesFragment.SelectFolderDialog.SelectFolderCancelListener cancelListener)
   {
      if (activity == null)
         return;

      MyFilesFragment.SelectFolderDialog dialog = new MyFilesFragment.SelectFolderDialog();
      dialog.folderSelectListener = folderListener;
      dialog.dismissListener = cancelListener;
      dialog.folderPath = folderPath;

      dialog.show(activity.getSupportFragmentManager(), "my_files_select_folder");
   }

   /**
    * Builds an action sheet for the tapped row: files get download, rename, remove and, when
    * allowed, move; folders get rename, move and remove. Any other row type still opens a sheet,
    * with no items added here.
    */
   @Override
   public void onItemClick(Activity activity, View view, Object item, DownloadActionMenu.BitmapProvider bitmapProvider)
   {
      DownloadActionMenu actionMenu = new DownloadActionMenu();

      if (item instanceof FileListItem)
      {
         FileListItem f = (FileListItem)item;

         actionMenu.addAction
            (
               activity,
               f,
               2,
               new DownloadActionMenu.ActionHandler()
               {
                  @Override
                  public void onDownload(Activity callbackActivity, FileListItem file)
                  {
                     MyFilesFragment fragment = MyFilesFragment.this;
                     // The tapped view must be a FileListRow; the file's password is passed on to
                     // the download callback.
                     FileListRow row = (FileListRow)view;
                     new FileRowDownloadCallback(fragment, row).onPathChosen(file.password);
                  }

                  @Override
                  public void onResume(Activity callbackActivity, FileListItem file)
                  {
                     // Resuming takes the same path as a fresh download.
                     onDownload(callbackActivity, file);
                  }
               }
            );

         // add "Rename" action
         {
            ItemActionClickListener renameFileHandler = new ItemActionClickListener(this, f, 0);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_edit, R.string.rename, renameFileHandler);
            item2.sortOrder = 3.0F;
            actionMenu.items.add(item2);
         }

         // Move is offered for the user's own (checked) files, not in favorites mode.
         if (!favoritesMode && f.checked) // entries can't be moved from favorites
         {
            ItemActionClickListener moveFileHandler = new ItemActionClickListener(this, f, 1);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_move, R.string.move_files, moveFileHandler);
            item2.sortOrder = 4.0F;
            actionMenu.items.add(item2);
         }

         {
            ItemActionClickListener removeFileHandler = new ItemActionClickListener(this, f, 2);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_trash, R.string.remove_file, removeFileHandler);
            item2.sortOrder = 8.0F;
            actionMenu.items.add(item2);
         }
      }
      else if (item instanceof FolderInfo)
      {
         FolderInfo f = (FolderInfo)item;

         // add "Rename" action
         {
            SelectionActionClickListener renameFolderHandler = new SelectionActionClickListener(this, f, 0);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_edit, R.string.rename, renameFolderHandler);
            item2.sortOrder = 2.0F;
            actionMenu.items.add(item2);
         }

         {
            SelectionActionClickListener moveFolderHandler = new SelectionActionClickListener(this, f, 1);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_move, R.string.move_folders, moveFolderHandler);
            item2.sortOrder = 3.0F;
            actionMenu.items.add(item2);
         }

         {
            SelectionActionClickListener removeFolderHandler = new SelectionActionClickListener(this, f, 2);
            DownloadActionMenu.MenuItem2 item2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_trash, R.string.remove_folders, removeFolderHandler);
            item2.sortOrder = 5.0F;
            actionMenu.items.add(item2);
         }
      }

      actionMenu.showSheet(activity, bitmapProvider);
   }

   /**
    * On becoming visible, prunes trashed files, re-marks the navigation item outside the picker,
    * and reloads the current folder if the homepage's filter state is flagged as changed. The flag
    * is cleared before reloading so each change causes one reload.
    */
   @Override public void onFragmentVisibilityChanged(Fragment fragment, boolean visible)
   {
      if (visible)
      {
         removeHiddenItems();

         if (!selectFolderOnly)
            getHomepageActivity().checkMenuItem(R.id.menu_files);

         Activity activity = getActivity();
         FragmentStateCache f = null;
         if (activity instanceof HomepageActivityV3)
         {
            HomepageActivityV3 a = (HomepageActivityV3)activity;
            f = a.filterState;
         }

         if (f != null)
         {
            boolean changed = f.changed;
            f.changed = false;
            if (changed)
            {
               reloadFiles(false);
            }
         }
      }
   }

   /**
    * Bottom sheet that hosts a child MyFilesFragment in select-folder mode, starting at
    * folderPath; the dismiss and confirm buttons are wired in onCreateView.
    */
   public static class SelectFolderDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
   {
      public static final int DEFAULT_THEME = 0;

      public MyFilesFragment filesFragment;
      public FolderSelectListener folderSelectListener;
      public SelectFolderCancelListener dismissListener;
      public String folderPath;

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext(), getTheme());
         // The sheet can't be dragged; onStart opens it fully expanded.
         dialog.getBehavior().setDraggable(false);
         return dialog;
      }

      @Override
      public void onStart()
      {
         super.onStart();
         ((com.google.android.material.bottomsheet.BottomSheetDialog)getDialog()).getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState)
      {
         // The flags are written before the child is added, so its onCreateView reads them; the
         // fragment goes into R.id.fragment_container of the inflated layout.
         filesFragment = MyFilesFragment.newInstance();
         Bundle args = filesFragment.getArguments();
         if (args == null)
            args = new Bundle();
         args.putBoolean("isSelectFolderDialog", true);
         args.putString("folder", folderPath);
         filesFragment.setArguments(args);

         getChildFragmentManager().beginTransaction().add(R.id.fragment_container, filesFragment).commit();
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
         View view = inflater.inflate(R.layout.v3_fragment_my_files_select_folder, container, false);

         view.findViewById(R.id.dismiss_button).setOnClickListener(new DialogButtonClickListener(this, 0));
         view.findViewById(R.id.confirm_button).setOnClickListener(new DialogButtonClickListener(this, 1));

         return view;
      }

      public interface FolderSelectListener
      {
         /**
          * Receives the folder picked in the dialog.
          */
         void onFolderSelected(FolderInfo folder);
      }

      /**
       * Declares no methods; an instance is only stored as dismissListener.
       */
      public interface SelectFolderCancelListener
      {
      }
   }

}
