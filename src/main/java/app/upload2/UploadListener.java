/*
 * Each upload task gets its own listener. The listener sends the task's progress, result or error
 * to the service's client as codes 1002, 1003 and 1004. After a result or an error it removes the
 * task from the service's map and has the notification refreshed on the main thread.
 */
package app.upload2;

import app.log.Logger;
import app.upload.UploadParams;
import app.upload.transfer.STUploadProgress;
import app.upload.transfer.UploadProgress;

import cz.gallator.app.v3.upload.service.UploadService;

/**
 * Relays one task's progress (1002), result (1003) and error (1004) to the service's client, and
 * takes the finished task out of the service.
 */
public class UploadListener {
    public final UploadService service;
    public final UploadTask task;
    public final UploadProgress progress;

    public UploadListener(UploadService service, UploadTask task) {
        this.service = service;
        this.task = task;
        // A single UploadProgress is updated in place and sent with every reply, so each message
        // carries the same object.
        this.progress = new UploadProgress(task.item);
    }

    public void onProgress(app.upload.UploadTask uploadTask, long sent, long total) {
        progress.current = sent;
        progress.total = total;
        reply(1002);
    }

    public void onResult(UploadParams result) {
        progress.result = result;
        reply(1003);
        // The client gets the result before the task is removed from the service.
        finish();
    }

    public void onError(String error) {
        progress.error = error;
        reply(1004);
        finish();
    }

    public final void reply(int code) {
        try {
            service.replyToClient(code, new STUploadProgress(progress));
        } catch (Exception e) {
            Logger.logWarning("GallatorAPP", "Upload status not delivered: " + e);
        }
    }

    public final void finish() {
        // Tasks are stored under their item's sessionId, which is unique for each item.
        service.uploadTasks.remove(task.item.sessionId);
        // The notification is updated through the main handler, since this runs on the upload's
        // thread.
        service.mainHandler.post(service::updateNotification);
    }
}
