/*
 * Holds the folders of a delete for FolderDeleteCallback, which uses their count to pick a
 * singular or plural message and then finishes the task.
 */
package app.fileops;

import android.app.Activity;

import app.api.model.FolderInfo;

import java.util.List;

public class DeleteFoldersTask extends ActivityTask<Void> {

    public final List<FolderInfo> folders;

    @Override
    public boolean isUiTask() {
        return true;
    }

    public DeleteFoldersTask(Activity activity, List<FolderInfo> items, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        folders = items;
    }

}
