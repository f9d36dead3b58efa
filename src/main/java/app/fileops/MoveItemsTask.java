/*
 * Moves a selection that can mix files and folders to one target, splitting the items by type in
 * the constructor. It is its own result callback: finish runs at most once, calls the given
 * callback directly and shows one moved snackbar that counts files and folders together.
 */
package app.fileops;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import java.util.ArrayList;
import java.util.List;

public class MoveItemsTask extends ActivityTask<Void> implements ActivityTask.ResultCallback<Void> {

    public final String targetSlug;
    public final List<FileListItem> files = new ArrayList<>();
    public final List<FolderInfo> folders = new ArrayList<>();

    public final ActivityTask.ResultCallback<Void> callback2;

    public boolean finished = false;

    @Override
    public boolean isUiTask() {
        return true;
    }

    public MoveItemsTask(FragmentActivity activity, String targetSlug, List<Object> items, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        this.targetSlug = targetSlug;
        this.callback2 = callback;
        // Items of other types are ignored and left out of the snackbar count.
        for (Object item : items) {
            if (item instanceof FileListItem) {
                files.add((FileListItem) item);
            } else if (item instanceof FolderInfo) {
                folders.add((FolderInfo) item);
            }
        }
    }

    @Override
    public void finish(Void result) {
        if (finished) {
            return;
        }
        // Set first so any second call returns early; unlike MixedDeleteTask there is no part
        // count, so the first call notifies.
        finished = true;
        callback2.finish(result);
        int itemCount = files.size() + folders.size();
        Activity activity = getActivity();
        // Example: 2 files and 0 folders give the plural text; a single item gives the singular.
        int stringId = itemCount > 1 ? R.string.my_files_items_moved : R.string.my_files_item_moved;
        SnackbarUtils.showSnackbarRes(activity, stringId);
    }
}
