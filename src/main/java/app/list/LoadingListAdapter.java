/*
 * Maps adapter positions onto the data items plus up to three extra rows: the header at 0, the
 * empty-state row right after it, the items, and the loading row last. getItemViewType picks a
 * view type number by position, and onCreateViewHolder turns that number into a holder. The
 * position checks, getItem and getItemCount all use the same offset of one for each leading row
 * shown. Changing one of the three flags changes which position maps to which row, so the list
 * must be notified after any change.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.model.FileListItem;
import app.filelist.BaseFileListFragment;
import app.multiselect.InflatedViewHolder;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.pub.FileListRow;

import java.util.List;

/**
 * File list adapter: an optional header row (the fragment's filter bar), an empty-state row (the
 * fragment's "nothing here" view), the items, and a loading row at the end while a page loads.
 */
public abstract class LoadingListAdapter<T, F> extends BaseListAdapter<T, F> {
    /**
     * Header row with the filter bar shown.
     */
    public boolean hasHeader = true;
    /**
     * Empty-state row shown.
     */
    public boolean enabled;
    /**
     * Loading row shown after the items.
     */
    public boolean selectionEnabled;

    /**
     * Header row hosting the fragment's controller view.
     */
    public static class HeaderHolder extends BaseFileListFragment.EmptyViewContainer {
        public static final Integer viewType = 1;

        public HeaderHolder(LoadingListAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            super(adapter, inflater, parent);
        }

        @Override
        public ViewGroup getContainer(BaseFileListFragment fragment) {
            return fragment.controller;
        }
    }

    /**
     * Row hosting the fragment's nothingHereView, placed after the header when both are shown.
     */
    public static class ProgressHolder extends BaseFileListFragment.EmptyViewContainer {
        public static final Integer viewType = 2;

        public ProgressHolder(LoadingListAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            super(adapter, inflater, parent);
        }

        @Override
        public ViewGroup getContainer(BaseFileListFragment fragment) {
            return fragment.nothingHereView;
        }
    }

    /**
     * Row for one FileListItem, inflated from v3_file_row_view.
     */
    public static class ItemHolder extends InflatedViewHolder<LoadingListAdapter, Object> {
        public static final Integer viewType = 4;

        public ItemHolder(LoadingListAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            super(adapter, R.layout.v3_file_row_view, inflater, parent);
        }

        @Override
        public void bind(Object obj) {
            FileListItem file = (FileListItem) obj;
            FileListRow row = (FileListRow) itemView;
            // The row is handed the adapter as its selection state before the selection visibility
            // is updated below.
            row.selectionState = adapter;
            row.fileItem = file;
            row.title.setText(file.name);
            row.passProtected.setVisibility(file.passwordProtected ? View.VISIBLE : View.GONE);
            row.iconView.loadImage(file.getThumbnailUrl());
            // The status icon is hidden on every bind, so a recycled row does not keep another
            // file's icon.
            row.statusIconView.setVisibility(View.GONE);
            row.updateStatusText();
            row.updateSelectionVisibility();
            row.refreshDownloadState(false);
        }
    }

    public static class LoadMoreHolder extends InflatedViewHolder<LoadingListAdapter, Object> {
        public static final Integer viewType = 6;

        public LoadMoreHolder(LoadingListAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            super(adapter, R.layout.v3_list_loading_row, inflater, parent);
        }
    }

    public LoadingListAdapter(Activity owner, F fragment, GallatorRecyclerView recyclerView, List<T> items) {
        super(owner, fragment, recyclerView, items);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    /**
     * The empty-state row takes position 1 when a header is shown and position 0 otherwise.
     */
    public boolean isProgressPosition(int position) {
        return enabled && position == (hasHeader ? 1 : 0);
    }

    public boolean isLoadMorePosition(int position) {
        // With a header, an empty-state row and 3 items, the loading row is at 3 + 1 + 1 = 5; any
        // position from there on counts as loading.
        return selectionEnabled && position >= items.size() + (hasHeader ? 1 : 0) + (enabled ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Item positions are shifted by the leading rows, so with a header and an empty-state row,
        // position 2 reads the first item.
        return super.getItem(position - (hasHeader ? 1 : 0) - (enabled ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        // With 3 items and all three flags set, the count is 3 + 1 + 1 + 1 = 6, covering positions
        // 0 to 5.
        return super.getItemCount() + (hasHeader ? 1 : 0) + (enabled ? 1 : 0) + (selectionEnabled ? 1 : 0);
    }

    /**
     * 0 for a position this class has no row type for.
     */
    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so position 0 stays the header even when an empty-state row
        // is also shown.
        if (isHeaderPosition(position)) {
            return HeaderHolder.viewType;
        }
        if (isProgressPosition(position)) {
            return ProgressHolder.viewType;
        }
        if (isLoadMorePosition(position)) {
            return LoadMoreHolder.viewType;
        }
        // Only FileListItem data gets the item row type.
        return getItem(position) instanceof FileListItem ? ItemHolder.viewType : 0;
    }

    /**
     * Null for a view type this class does not create.
     */
    @Override
    public InflatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HeaderHolder.viewType) {
            return new HeaderHolder(this, getInflater(), parent);
        }
        if (viewType == ProgressHolder.viewType) {
            return new ProgressHolder(this, getInflater(), parent);
        }
        if (viewType == ItemHolder.viewType) {
            return new ItemHolder(this, getInflater(), parent);
        }
        if (viewType == LoadMoreHolder.viewType) {
            return new LoadMoreHolder(this, getInflater(), parent);
        }
        return null;
    }
}
