/*
 * Handles the confirm button of the delete dialog on the local files list. For each checked
 * adapter position it hands the item to the download service and removes it from the adapter. It
 * then clears the selection if anything was removed. Actions other than delete change nothing.
 */
package app.downloads.ui2;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import app.api.model.FileListItem;
import cz.gallator.app.R;
import cz.gallator.app.v3.downloads.LocalFilesRow;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import events.RetryTaskEvent;

import java.util.List;
import java.util.Objects;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final LocalFilesFragment fragment;
    public final int action;
    public final SparseBooleanArray checkedItems;
    public final List selectedItems;

    public DeleteConfirmListener(LocalFilesFragment localFilesFragment, int i, SparseBooleanArray sparseBooleanArray, List list) {
        this.fragment = localFilesFragment;
        this.action = i;
        this.checkedItems = sparseBooleanArray;
        this.selectedItems = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LocalFilesFragment localFilesFragment = this.fragment;
        int action = this.action;
        SparseBooleanArray sparseBooleanArray = this.checkedItems;
        Objects.requireNonNull(localFilesFragment);
        boolean anyRemoved = false;
        // SparseBooleanArray keeps its keys in ascending order. Walking the indices backwards
        // therefore visits higher positions first, so each removal leaves the lower positions
        // still to visit unchanged.
        for (int index = sparseBooleanArray.size() - 1; index >= 0; index--) {
            if (sparseBooleanArray.valueAt(index)) {
                int keyAt = sparseBooleanArray.keyAt(index);
                FileListItem fileListItem = (FileListItem) localFilesFragment.adapter.getItem(keyAt);
                if (fileListItem != null) {
                    LocalFilesRow localFilesRow = (LocalFilesRow) localFilesFragment.layoutManager.findViewByPosition(keyAt);
                    boolean removed;
                    if (action == R.string.delete) {
                        DownloadManager2 downloadManager2 = DownloadManager2.getInstance(localFilesFragment.getContext());
                        if (downloadManager2 != null) {
                            // Message code 2012 carries the item to the service. When no manager
                            // instance exists, the row is still removed from the list.
                            downloadManager2.sendToService(2012, new RetryTaskEvent(fileListItem));
                        }
                        localFilesFragment.adapter.removeItem(fileListItem);
                        removed = true;
                    } else {
                        removed = false;
                    }
                    if (removed) {
                        anyRemoved = true;
                    }
                }
            }
        }
        // The selection is kept when nothing was removed, for example when every checked position
        // returned a null item.
        if (anyRemoved) {
            localFilesFragment.adapter.clearSelection();
        }
    }
}
