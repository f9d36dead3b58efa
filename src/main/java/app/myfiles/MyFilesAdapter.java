/*
 * Recycler adapter for the My Files list that puts a breadcrumbs row in front of the items kept by
 * its loading-list base class. Position 0 is always the breadcrumbs row, so adapter positions are
 * shifted by one before they reach the base list, and getItem, getItemCount and the position
 * checks all apply that offset. View types 3, 5 and 7 stand for folder, trash and breadcrumbs
 * rows. Types that the base class reports or inflates take precedence over these.
 */
package app.myfiles;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.api.model.FolderInfo;
import app.list.BaseListAdapter;
import app.list.LoadingListAdapter;
import app.multiselect.InflatedViewHolder;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.myfiles.BreadcrumbsView;
import cz.gallator.app.v3.myfiles.FolderListRow;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.myfiles.TrashListRow;

import java.util.List;

public class MyFilesAdapter extends LoadingListAdapter<Object, MyFilesFragment> {

    /**
     * Row for one FolderInfo, inflated from the folder row layout.
     */
    public static class FolderHolder extends InflatedViewHolder {
        public static final Integer viewType = 3;


        public FolderHolder(MyFilesAdapter adapter, LayoutInflater inflater, ViewGroup viewGroup) {
            super(adapter, R.layout.v3_fragment_my_files_folder_row, inflater, viewGroup);
        }

        @Override
        public void bind(Object obj) {
            FolderInfo folderInfo = (FolderInfo) obj;
            final FolderListRow folderListRow = (FolderListRow) itemView;
            // The selection state and the folder are set before updateVisibility is called at the
            // end of bind.
            folderListRow.selectionState = (BaseListAdapter) adapter;
            folderListRow.folder = folderInfo;
            folderListRow.title.setText(folderInfo.name);

            // GONE rather than INVISIBLE, so folders without a password reserve no space for the
            // indicator.
            folderListRow.passProtected.setVisibility(folderInfo.passwordProtected ? View.VISIBLE : View.GONE);

            folderListRow.updateVisibility();
        }
    }

    /**
     * Row for a TrashItem; the item carries no data and is only handed to the row.
     */
    public static class TrashHolder extends InflatedViewHolder {
        public static final Integer viewType = 5;


        public TrashHolder(MyFilesAdapter adapter, LayoutInflater inflater, ViewGroup viewGroup) {
            super(adapter, R.layout.v3_fragment_my_files_trash_item_row, inflater, viewGroup);
        }

        @Override
        public void bind(Object obj) {
            TrashItem trashItem = (TrashItem) obj;
            final TrashListRow trashListRow = (TrashListRow) itemView;
            trashListRow.setItem(trashItem);
        }
    }

    @Override
    public String getScreenName() {
        return "my_files";
    }

    @Override
    public int getItemViewType(int i) {
        // Position 0 holds the breadcrumbs; list items are shifted by one.
        if (i == 0) {
            return BreadcrumbsHolder.viewType;
        }
        // A positive type from the base class takes precedence; only zero or a negative result
        // falls through to the item checks.
        int c = super.getItemViewType(i);
        if (c > 0) {
            return c;
        }
        // Example: adapter position 3 reads base index 2, which is the third stored item.
        Object item = super.getItem(i - 1);
        if (item instanceof FolderInfo) {
            return FolderHolder.viewType;
        }
        if (item instanceof TrashItem) {
            return TrashHolder.viewType;
        }
        // A stored object that is neither a folder nor a trash item has no row type and fails
        // here.
        throw new IllegalStateException("Undefined recycler view type for position: " + i);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the breadcrumbs row; when the base reports 0, the count is 1.
        return super.getItemCount() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Adapter position 0 maps to base index -1, so callers must not ask for the breadcrumbs
        // position.
        return super.getItem(i - 1);
    }

    @Override
    public boolean isHeaderPosition(int i) {
        // The header sits directly after the breadcrumbs, at position 1.
        return hasHeader && i == 1;
    }

    @Override
    public boolean isProgressPosition(int i) {
        // The progress row follows the breadcrumbs and, when present, the header: it is at
        // position 2 with a header and at 1 without.
        return enabled && i == (hasHeader ? 2 : 1);
    }

    @Override
    public boolean isLoadMorePosition(int i) {
        int size = items.size();
        if (hasHeader) {
            size++;
        }
        if (enabled) {
            size++;
        }
        // Example: 10 items with a header and progress enabled give size 12, so positions 13 and
        // later count as load-more positions when selectionEnabled is set.
        return selectionEnabled && i >= size + 1;
    }

    public static class BreadcrumbsHolder extends InflatedViewHolder<MyFilesAdapter, Object> {
        public static final Integer viewType = 7;

        public BreadcrumbsHolder(MyFilesAdapter adapter, LayoutInflater inflater, ViewGroup viewGroup) {
            super(adapter, R.layout.v3_breadcrumbs_view_container, inflater, viewGroup);
        }

        @Override
        public void bind(Object obj) {
            MyFilesFragment myFilesFragment;
            BaseListAdapter listAdapter = (MyFilesAdapter) adapter;
            // Without an adapter or a fragment there is no breadcrumbs view to show, so the row
            // stays empty.
            if (listAdapter == null || (myFilesFragment = (MyFilesFragment) ((Fragment) listAdapter.fragment)) == null) {
                return;
            }
            // Move the shared breadcrumbs view into this row.
            BreadcrumbsView breadcrumbsView = myFilesFragment.breadcrumbsView;
            // A view can have only one parent, so the shared breadcrumbs view is detached from its
            // previous row first; otherwise addView throws.
            ViewGroup viewGroup = (ViewGroup) breadcrumbsView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(breadcrumbsView);
            }
            ((ViewGroup) itemView).addView(breadcrumbsView);
        }
    }

    public MyFilesAdapter(Activity activity, MyFilesFragment myFilesFragment, GallatorRecyclerView gallatorRecyclerView, List<Object> list) {
        super(activity, myFilesFragment, gallatorRecyclerView, list);
    }

    @Override
    public InflatedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The base class first gets the chance to build holders for its own view types; null means
        // the type belongs to this adapter.
        InflatedViewHolder inflatedViewHolder = super.onCreateViewHolder(viewGroup, i);
        if (inflatedViewHolder != null) {
            return inflatedViewHolder;
        }
        if (i == FolderHolder.viewType.intValue()) {
            return new FolderHolder(this, getInflater(), viewGroup);
        }
        if (i == TrashHolder.viewType.intValue()) {
            return new TrashHolder(this, getInflater(), viewGroup);
        }
        if (i == BreadcrumbsHolder.viewType.intValue()) {
            return new BreadcrumbsHolder(this, getInflater(), viewGroup);
        }
        // An unknown type returns null rather than throwing.
        return null;
    }
}
