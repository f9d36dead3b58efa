/*
 * Deletes a selection of files and folders as up to two parts, each reported by its own callback,
 * and notifies once every non-empty part has succeeded. The constructor splits the items by type
 * and counts the parts. finish counts those parts down, then calls the callback directly and shows
 * one deleted snackbar for all items, with a trash action.
 */
package app.fileops;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.banner.ActionClickListener;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import java.util.ArrayList;
import java.util.List;

public class MixedDeleteTask extends ActivityTask<Void> implements ActivityTask.ResultCallback<Void> {

    public final List<FileListItem> files = new ArrayList<>();
    public final List<FolderInfo> folders = new ArrayList<>();

    /**
     * Same callback as the one given to the base class; it is called directly here because finish
     * is overridden and the base posting path is not used.
     */
    public final ResultCallback<Void> callback3;
    public boolean finished = false;
    /** The parts (files, folders) whose delete has not reported success yet. */
    public int pendingParts;

    @Override
    public boolean isUiTask() {
        return true;
    }

    public MixedDeleteTask(FragmentActivity activity, List<Object> items, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        this.callback3 = callback;
        // Items of any other type are dropped and count toward neither part nor the snackbar text.
        for (Object item : items) {
            if (item instanceof FileListItem) {
                files.add((FileListItem) item);
            } else if (item instanceof FolderInfo) {
                folders.add((FolderInfo) item);
            }
        }
        // Examples: 3 files and 1 folder give 2; files only give 1.
        pendingParts = (files.isEmpty() ? 0 : 1) + (folders.isEmpty() ? 0 : 1);
    }


    @Override
    public void finish(Void result) {
        // Each part calls finish on success; only once both have does it notify and show the
        // snackbar, so a part that fails leaves its error alone.
        if (finished || --pendingParts > 0) {
            return;
        }
        // Set before notifying so that any later finish call returns at once. With no items,
        // pendingParts starts at 0, and the first call drops it to -1 and still notifies.
        finished = true;
        callback3.finish(result);
        int itemCount = files.size() + folders.size();
        Activity activity = getActivity();
        // Counts files and folders together, so one file plus one folder shows the plural text.
        int stringId = itemCount > 1 ? R.string.my_files_files_deleted : R.string.my_files_file_deleted;
        ActionClickListener clickListener = new ActionClickListener(this);
        if(activity != null) {
            SnackbarUtils.showSnackbar(activity,
                    activity.getString(stringId),
                    activity.getString(R.string.trash), clickListener);
        }
    }

}
