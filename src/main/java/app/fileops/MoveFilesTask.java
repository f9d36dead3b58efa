/*
 * Holds a file move as the files to move and the slug of the target folder, with a list of files
 * as its result. isUiTask is overridden to true, so finish updates the homepage filter state.
 */
package app.fileops;

import androidx.fragment.app.FragmentActivity;

import app.api.model.FileListItem;

import java.util.List;

public class MoveFilesTask extends ActivityTask<List<FileListItem>> {

    public final List<FileListItem> files;
    public final String targetSlug;

    @Override
    public boolean isUiTask() {
        return true;
    }

    public MoveFilesTask(FragmentActivity activity, String targetSlug, List<FileListItem> items, ActivityTask.ResultCallback<List<FileListItem>> callback) {
        super(activity, callback);
        this.targetSlug = targetSlug;
        this.files = items;
    }


}
