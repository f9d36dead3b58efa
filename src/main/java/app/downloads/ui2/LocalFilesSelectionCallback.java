/*
 * Handles clicks and actions for the local files multiselect list. A plain click opens the file
 * when its refreshed state is 6010. The cleanup and delete actions each show a yes or no dialog,
 * whose acting listener starts the cleanup task or runs DeleteConfirmListener. It also serves as
 * the cleanup listener, from which CleanupTask reads the fragment.
 */
package app.downloads.ui2;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.FileListItem;
import app.multiselect.MultiselectAdapter;
import app.ui.DialogUtils;
import cz.gallator.app.R;
import cz.gallator.app.v3.downloads.LocalFilesRow;
import cz.gallator.app.v3.view.MultiselectLayout;

import java.util.Iterator;
import java.util.List;

public final class LocalFilesSelectionCallback implements MultiselectLayout.ActionListener, MultiselectAdapter.SelectionStateListener, CleanupTask.CleanupListener {
    public final LocalFilesFragment fragment;

    public LocalFilesSelectionCallback(LocalFilesFragment localFilesFragment, int i) {
        this.fragment = localFilesFragment;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, View view, int i, Object obj, boolean selectionMode) {
        LocalFilesFragment localFilesFragment = this.fragment;
        // getClass here only forces a NullPointerException if the fragment field is null.
        localFilesFragment.getClass();
        if (!selectionMode && obj != null) {
            FileListItem fileListItem = (FileListItem) obj;
            if (fileListItem.refreshState(localFilesFragment.getContext()) == 6010) {
                ((LocalFilesRow) view).openFile();
            }
        }
    }

    @Override
    public boolean onAction(int i, SparseBooleanArray sparseBooleanArray, List list) {
        LocalFilesFragment localFilesFragment = this.fragment;
        localFilesFragment.getClass();
        // The names of the non-null selected items go one per line after a blank line, followed by
        // a trailing newline. For items A and B the text is \n\nA\nB\n.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            FileListItem fileListItem = (FileListItem) it.next();
            if (fileListItem != null) {
                builder.append("\n");
                builder.append(fileListItem.name);
            }
        }
        builder.append("\n");
        String names = builder.toString();
        if (i == R.string.cleanup) {
            DialogUtils.showYesNo(localFilesFragment.getActivity(), localFilesFragment.getString(R.string.delete_failed_and_stopped_downloads), (dialog, which) -> { }, (dialog, which) -> localFilesFragment.startCleanup());
        } else if (i == R.string.delete) {
            DialogUtils.showYesNo(localFilesFragment.getActivity(), localFilesFragment.getString(R.string.are_you_sure_delete) + names, (dialog, which) -> { }, new DeleteConfirmListener(localFilesFragment, i, sparseBooleanArray, list));
        }
        // Returns false for every action, including actions other than cleanup and delete, which
        // show nothing.
        return false;
    }
}
