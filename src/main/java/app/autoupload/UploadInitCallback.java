/*
 * Receives the outcome of the initializeUpload call started by UploadStartConsumer. On success the
 * files, the target slug and name, and totalFiles go to AutoUploadProvider.enqueueUploads. On
 * failure the notification shows the reason and committing is cleared, as on the other failure
 * paths of the upload start.
 */
package app.autoupload;

import android.app.NotificationManager;
import android.util.Log;

import app.api.model.ApiException;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import java.util.List;

import app.log.Logger;

import androidx.core.app.NotificationCompat;

import app.upload.UploadCallbacks;

public class UploadInitCallback implements UploadCallbacks {
    public final AutoUploadProvider autoUploadTask;
    public final List files;
    public final int totalFiles;

    public UploadInitCallback(AutoUploadProvider autoUploadTask, List list, int i) {
        this.autoUploadTask = autoUploadTask;
        this.files = list;
        this.totalFiles = i;
    }

    @Override
    public void onError(int errorCode, ApiException exception) {
        Logger.error("AutoUploadProvider", "Auto upload initialization failed: " + errorCode + " " + exception);
        AutoUploadProvider task = this.autoUploadTask;
        // Error code 402 gets the cloud-disk-full title and message; every other code keeps the
        // current title and only replaces the text with the prepare-failed message.
        if (errorCode == 402) {
            NotificationCompat.Builder builder = task.notificationBuilder;
            builder.setContentTitle(task.context.getString(R.string.cloud_disk_full_title));
            builder.setContentText(this.autoUploadTask.context.getString(R.string.cloud_disk_full_message));
        } else {
            NotificationCompat.Builder builder3 = task.notificationBuilder;
            builder3.setContentText(task.context.getString(R.string.auto_upload_notification_upload_prepare_failed));
        }
        ((NotificationManager) task.context.getSystemService("notification")).notify(301, task.notificationBuilder.build());
        this.autoUploadTask.committing = false;
    }

    @Override
    public void onSessionReady(String slug, String name) {
        try {
            // An exception from enqueueUploads is logged and clears committing; a normal return
            // leaves committing set.
            AutoUploadProvider.enqueueUploads(this.autoUploadTask, this.files, slug, name, this.totalFiles);
        } catch (Exception e) {
            String loggerTag = Logger.TAG;
            Log.e("AutoUploadProvider", "Error while starting upload", e);
            this.autoUploadTask.committing = false;
        }
    }
}
