/*
 * Shows the user's trashed files page by page and offers per-file, multi-select and bulk actions
 * to restore or permanently delete them. The shared pagingState request carries the offset into
 * loadTrash; an offset below 1 clears the list, and the first successful response builds the
 * adapter. Action results come back through this package's small listener and callback classes.
 * These either edit the files list in place or reset the offset to 0 and reload.
 */
package trash;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import api.request.FolderRequest;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.api.model.FileListResponse;
import app.downloads.ui.DownloadActionMenu;
import app.filelist.BaseFileListFragment;
import app.filelist.FileRowDownloadCallback;

import api.ContextApi;
import api.FileListApi;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.pub.FileListRow;
import cz.gallator.app.v3.view.MultiselectLayout;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import callbacks.ResultCallback;

public class TrashFragment extends BaseFileListFragment<TrashAdapter> implements DownloadActionMenu.ItemClickHandler
{
	public MultiselectLayout multiselectLayout;
	/**
	 * A shared, mutable request: onItemSelected advances its offset and SelectionCallback resets
	 * it to 0, and each shown caller passes this same object to loadTrash.
	 */
	public final FolderRequest pagingState = new FolderRequest();
	/**
	 * The backing list handed to TrashAdapter; callbacks remove items from it directly and then
	 * notify the adapter.
	 */
	public final List<FileListItem> files = new ArrayList<FileListItem>();
	public View restoreAllButton;
	public View trashAllButton;
	/**
	 * Set in onViewCreated before the first load; loadTrash reads it when deciding whether
	 * selection is enabled for a non-append load.
	 */
	public boolean loaded = false;
	public static final int MODE_TRASH = 0;


	@Override
	public void onItemClick(final Activity activity, final View view, Object obj, DownloadActionMenu.BitmapProvider bitmapProvider) {
		final FileListItem file = (FileListItem) obj;

		DownloadActionMenu menu = new DownloadActionMenu();
		DownloadActionMenu.MenuItem2 deleteAction = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_trash,
				R.string.permanently_delete, new ItemActionClickListener(this, activity, file, MODE_TRASH));
		deleteAction.sortOrder = 0.0F;
		menu.items.add(deleteAction);
		DownloadActionMenu.MenuItem2 restoreAction = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_refresh,
				R.string.restore_from_trash, new ItemActionClickListener(this, activity, file, 1));
		restoreAction.sortOrder = 1.0F;
		menu.items.add(restoreAction);
		menu.addAction(activity, file, 2, new DownloadActionMenu.ActionHandler() {
			@Override
			public void onDownload(Activity activity, FileListItem item) {
				// The clicked view must be a FileListRow, or this cast throws ClassCastException.
				FileListRow row = (FileListRow) view;
				selectionModel.unlock(getActivity(), item, new FileRowDownloadCallback(TrashFragment.this, row));
			}

			@Override
			public void onResume(Activity activity, FileListItem item) {
				FileListRow row = (FileListRow) view;
				row.bindItem(null);
			}
		});
		menu.showSheet(activity, bitmapProvider);
	}

	@Override
	public void onItemSelected(int position) {
		// True whenever limit is non-zero: with offset 0 and limit 50, the next request asks for
		// offset 50 and appends to the list.
		if (pagingState.offset != (pagingState.offset + pagingState.limit)) {
			FolderRequest request = this.pagingState;
			int offset = request.offset;
			request.offset = offset + request.limit;
			loadTrash(request, true);
		}
	}

	public final void loadTrash(FolderRequest request, final boolean append) {
		boolean firstPage;
		// An offset of 0 or below means a fresh first page, so the list is emptied and the scroll
		// listener's page counter restarts at 1.
		if (request.offset < 1) {
			this.files.clear();
			notifyAdapter();
			this.scrollListener.resetPage(1);
			firstPage = true;
		} else {
			firstPage = false;
		}
		// Shows the loading state only when nothing is displayed, so appending a page keeps the
		// existing rows visible.
		if (this.files.size() < 1) {
			updateLoadingState(true, 1);
		}
		FileListApi restApi = ContextApi.fromContext(getContext()).fileListApi;
		ResultCallback<FileListResponse> callback = new ResultCallback<FileListResponse>() {
			@Override
			public void onSuccess(FileListResponse fileListResponse, int code) {
				// Read before addAll: if the list was empty, this response is treated as the first
				// page, and a new adapter is built and attached.
				boolean isEmpty = files.size() < 1;
				files.addAll(fileListResponse.files);
				updateEmptyViews();
				if (isEmpty) {
					TrashAdapter trashAdapter = new TrashAdapter(getActivity(), TrashFragment.this, filesList, files);
					trashAdapter.selectionStateListener = new TrashRecyclerListener(TrashFragment.this, 0);
					trashAdapter.choiceDisabled = true;
					trashAdapter.attachMultiselectLayout(multiselectLayout);
					trashAdapter.itemSelectionCallback = new TrashRecyclerListener(TrashFragment.this, 1);
					trashAdapter.clearListener = new TrashRecyclerListener(TrashFragment.this, 2);
					adapter = trashAdapter;
					filesList.setAdapter(adapter);
					updateLoadingState(false, files.size());
					setSelectionEnabled(false);
					return;
				}
				setSelectionEnabled(false);
				notifyAdapter();
			}

			@Override
			public void onFailure(FileListResponse fileListResponse, ApiException apiException) {
				// The error state replaces the loading view only when no rows are shown; a failed
				// later page leaves the existing list alone.
				if (files.size() < 1) {
					updateLoadingState(false, -1);
				}
				setSelectionEnabled(false);
			}
		};
		request.folderSlug = restApi.getUser().rootFolderSlug;
		// Status 2 selects the trashed files of this user's root folder.
		request.status = 2;
		restApi.loadFolderFiles(request, true, callback);
		// Runs after loadFolderFiles returns, and both callbacks call setSelectionEnabled(false)
		// once the response is handled. An append from a later page enables selection here. A
		// non-append load disables it only from offset 0 or below, once loaded is true.
		if (append) {
			setSelectionEnabled(!firstPage);
		} else {
			setSelectionEnabled(!(request.offset <= 0 && this.loaded));
		}
	}

	@Override
	public String getAnalyticsName() {
		return "trash";
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen(getActivity(), "trash");
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.v3_fragment_trash, viewGroup, false);
		setupToolbar((Toolbar) view.findViewById(R.id.toolbar));
		setBackArrowVisible(true);
		setTitleResource(R.string.trash);
		this.trashAllButton = view.findViewById(R.id.trash_all_files_button);
		this.trashAllButton.setOnClickListener(new BulkActionClickListener(this, MODE_TRASH));
		this.restoreAllButton = view.findViewById(R.id.restore_all_files_button);
		this.restoreAllButton.setOnClickListener(new BulkActionClickListener(this, 1));
		// If filesList is still null, the checked count counts as 0 and the buttons follow the
		// list size alone.
		updateEmptyViews();
		this.multiselectLayout = view.findViewById(R.id.multiselect_menu);
		this.multiselectLayout.addMenuItem(R.drawable.ic_vector_select_all, R.string.select_all, Integer.MAX_VALUE);
		this.multiselectLayout.addMenuItem(R.drawable.ic_vector_refresh, R.string.restore_from_trash, Integer.MAX_VALUE);
		this.multiselectLayout.addMenuItem(R.drawable.v3_ic_vector_trash, R.string.permanently_delete, Integer.MAX_VALUE);
		this.multiselectLayout.setOnActionClickListener(new SelectionCallback(this, MODE_TRASH));
		this.multiselectLayout.setMultiselectHeaderLayout(view.findViewById(R.id.multiselect_header));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		this.loaded = true;
		loadTrash(this.pagingState, false);
	}

	public final void updateEmptyViews() {
		GallatorRecyclerView listViewCompat = this.filesList;
		int checkedItemCount = listViewCompat != null ? this.filesList.getCheckedItemCount() : 0;
		// 8 and 0 are View.GONE and View.VISIBLE. With 3 rows and none checked, both buttons show;
		// checking one row or emptying the list hides both.
		int visibility = (checkedItemCount > 0 || this.files.size() <= 0) ? 8 : 0;
		View view = this.trashAllButton;
		if (view != null) {
			view.setVisibility(visibility);
		}
		View view2 = this.restoreAllButton;
		if (view2 != null) {
			view2.setVisibility(visibility);
		}
	}
}
