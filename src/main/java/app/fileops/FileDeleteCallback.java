/*
 * Reports the outcome of a file delete for a DeleteFilesTask. On success it shows a deleted
 * snackbar with a trash action and finishes the task; on failure it shows the delete-failure
 * dialog.
 */
package app.fileops;

import android.app.Activity;

import app.api.model.ApiException;
import app.banner.ActionClickListener;
import app.ui.SnackbarUtils;

import callbacks.StatusCallback;

import cz.gallator.app.R;

public class FileDeleteCallback implements StatusCallback {

    public final DeleteFilesTask task;
    public FileDeleteCallback(DeleteFilesTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int status) {
        Activity activity = task.getActivity();
        // More than one file picks the plural text; a single file or an empty list picks the
        // singular.
        int stringId = task.files.size() > 1 ? R.string.my_files_files_deleted : R.string.my_files_file_deleted;
        ActionClickListener clickListener = new ActionClickListener(task);
        if(activity != null) {
            SnackbarUtils.showSnackbar(activity,
                    activity.getString(stringId),
                    activity.getString(R.string.trash), clickListener);
        }
        // Finishes even when the activity is gone and no snackbar was shown.
        task.finish(null);
    }

    @Override
    public void onFailure(ApiException ex) {
        task.showError(ex, R.string.my_files_failed_to_delete_files);
    }
}
