/*
 * Holds the files of a delete for FileDeleteCallback; isUiTask is true for it through the
 * instanceof check in ActivityTask rather than an override.
 */
package app.fileops;

import android.app.Activity;

import app.api.model.FileListItem;

import java.util.List;

public class DeleteFilesTask extends ActivityTask<Void> {

    public final List<FileListItem> files;

    public DeleteFilesTask(Activity activity, List<FileListItem> items, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        files = items;
    }
}
