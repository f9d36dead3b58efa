/*
 * Either starts an auto upload or fills in its progress text, depending on kind. With kind 0 it
 * receives the Boolean that the folder check reports through QuotaCheckCallback and its folder
 * callbacks. False aborts with a notification, while true updates the notification and asks the
 * upload manager to initialize, handing the files and count to UploadInitCallback. With any other
 * kind it receives the NotificationBuilder and writes the in-progress text with the file count.
 */
package app.autoupload;

import android.app.NotificationManager;
import android.util.Log;

import api.TaskConsumer;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import java.util.List;
import java.util.Objects;

import app.log.Logger;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Consumer;

public final class UploadStartConsumer implements Consumer {
    public final AutoUploadProvider autoUploadTask;
    public final List files;
    /**
     * Count compared against 50 to decide the "+" suffix, and passed on to UploadInitCallback for
     * kind 0.
     */
    public final int fileCount;

    // 0: start the upload once the folder check is done, otherwise update the progress notification
    public final int kind;

    public UploadStartConsumer(AutoUploadProvider autoUploadTask, List list, int i, int i2) {
        kind = i2;
        this.autoUploadTask = autoUploadTask;
        this.files = list;
        this.fileCount = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                AutoUploadProvider task = autoUploadTask;
                List list = files;
                int count = fileCount;
                Boolean success = (Boolean) obj;
                Objects.requireNonNull(task);
                // On failure committing is cleared and the saved current folder is reset to null,
                // the counterpart of CreateFolderCallback saving a new one; notification id 301 is
                // also used by UploadInitCallback, so either notice replaces the other.
                if (!success) {
                    Logger.error("AutoUploadProvider", "Cannot fit files to folder, aborting upload");
                    NotificationCompat.Builder notificationBuilder = task.notificationBuilder;
                    notificationBuilder.setContentText(task.context.getString(R.string.auto_upload_cannot_fit_to_folder));
                    ((NotificationManager) task.context.getSystemService("notification")).notify(301,
                            task.notificationBuilder.build());
                    task.committing = false;
                    AutoUploadProvider.saveCurrentFolder(task.context, null);
                    return;
                }
                try {
                    // The notification is updated before initialization starts; if either call
                    // throws, committing is cleared, while after a normal return it stays set for
                    // UploadInitCallback to clear on failure.
                    task.updateNotification(new TaskConsumer(task, list)::accept);
                    task.uploadManager.sendStatusRequest(task.context, new UploadInitCallback(task, list, count), null);
                    return;
                } catch (Exception e) {
                    String loggerTag = Logger.TAG;
                    Log.e("AutoUploadProvider", "Error while preparing for upload", e);
                    task.committing = false;
                    return;
                }
            }
            default: {
                AutoUploadProvider task2 = autoUploadTask;
                List list2 = files;
                int count2 = fileCount;
                NotificationCompat.Builder builder = (NotificationCompat.Builder) obj;
                Objects.requireNonNull(task2);
                // The text shows files.size(), with a "+" when fileCount is over 50: 50 files and
                // a count of 120 give "50+", while a count of exactly 50 gives "50".
                String fileCountString = String.valueOf(list2.size());
                if (count2 > 50) {
                    fileCountString = fileCountString + "+";
                }
                builder.setContentText(task2.context.getString(R.string.auto_upload_notification_upload_in_progress, fileCountString));
                return;
            }
        }
    }
}
