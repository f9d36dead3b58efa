/*
 * Adapter for the local files list, built on the multiselect adapter, that binds each FileListItem
 * to a LocalFilesRow and can drop items by slug. Binding moves the row's listener registration
 * from its old item to the new one. When the download manager has an active entry with the same
 * slug, binding switches the row to that entry's item so the row follows its live status. Removing
 * items also updates the fragment's empty view.
 */
package app.downloads.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.FileListItem;
import app.multiselect.InflatedViewHolder;
import app.multiselect.MultiselectAdapter;
import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.downloads.LocalFilesRow;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;

import java.util.List;

public class LocalFilesAdapter extends MultiselectAdapter {
    public final LocalFilesFragment fragment;

    public static class LocalFilesViewHolder extends InflatedViewHolder {
        public LocalFilesViewHolder(LocalFilesAdapter localFilesAdapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            super(localFilesAdapter, R.layout.v3_fragment_local_files_row, layoutInflater, viewGroup);
        }

        @Override
        public void bind(Object obj) {
            FileListItem fileListItem = (FileListItem) obj;
            LocalFilesRow localFilesRow = (LocalFilesRow) this.itemView;
            LocalFilesAdapter localFilesAdapter = (LocalFilesAdapter) this.adapter;
            // The row's old item is saved before it is overwritten, so its listener can be removed
            // below once the row is recycled for another item.
            localFilesRow.secondaryItem = localFilesRow.item;
            localFilesRow.item = fileListItem;
            localFilesRow.host = localFilesAdapter;
            // Title and thumbnail come from the bound item, before any swap to the download
            // entry's item.
            localFilesRow.titleView.setText(fileListItem.name);
            FileListItem currentItem = localFilesRow.item;
            if (currentItem != null) {
                GallatorImageViewSkeleton gallatorImageViewSkeleton = localFilesRow.iconView;
                gallatorImageViewSkeleton.loadImage(currentItem.getThumbnailUrl());
                gallatorImageViewSkeleton.applyDefaultStyle();
            }
            FileListItem previousItem = localFilesRow.secondaryItem;
            if (previousItem != null) {
                previousItem.removeListener(localFilesRow.getContext(), localFilesRow);
            }
            DownloadManager2 downloadManager2 = DownloadManager2.getInstance(localFilesRow.getContext());
            if (downloadManager2 != null) {
                // The lookup uses the bound item's slug. When a hub is found, the row's item
                // becomes the hub's item even if that is null. Only a non-null item registers the
                // row through checkStatus.
                DownloadListenerHub download = downloadManager2.getDownload(localFilesRow.item.slug);
                if (download != null) {
                    FileListItem downloadItem = download.fileListItem;
                    localFilesRow.item = downloadItem;
                    if (downloadItem != null) {
                        downloadItem.checkStatus(localFilesRow.getContext(), localFilesRow);
                    }
                }
            }
            // updateVisibility runs on every bind, whether or not a download entry was found.
            localFilesRow.updateVisibility();
        }
    }

    public LocalFilesAdapter(Activity activity, List<FileListItem> list, GallatorRecyclerView gallatorRecyclerView, LocalFilesFragment localFilesFragment) {
        super(activity, list, gallatorRecyclerView);
        this.fragment = localFilesFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new LocalFilesViewHolder(this, LayoutInflater.from(this.context), viewGroup);
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    public boolean removeItem(FileListItem fileListItem) {
        // A null item or a null list returns false without any notify call. Items match by slug,
        // so every entry sharing the slug is removed, not only the given instance.
        if (fileListItem == null) {
            return false;
        }
        int i = 0;
        if (this.items == null) {
            return false;
        }
        boolean removed = false;
        // The loop keeps going after a match; removing at index shifts the next element into that
        // index, so the index is stepped back to check that element too.
        for (int index = 0; index < this.items.size(); index++) {
            FileListItem current = (FileListItem) this.items.get(index);
            if (current != null && current.slug.equals(fileListItem.slug)) {
                this.items.remove(index);
                index--;
                removed = true;
            }
        }
        if (removed) {
            LocalFilesFragment localFilesFragment = this.fragment;
            if (localFilesFragment != null) {
                // i becomes the empty view's visibility. It stays 0, View.VISIBLE, when the list
                // ends up empty, and becomes 8, View.GONE, when one or more items remain.
                if (this.items.size() >= 1) {
                    i = 8;
                }
                localFilesFragment.emptyView.setVisibility(i);
            }
            notifyDataSetChanged();
        }
        return removed;
    }
}
