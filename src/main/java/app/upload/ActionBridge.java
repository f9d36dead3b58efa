/*
 * Forwards upload callbacks between the multipart client and the batch task layer. A progress tick
 * from ProgressEntity either aborts the request or passes throttled numbers to the BatchUploadTask
 * behind the listener. When the client's cancelled flag is set, the request is aborted and no
 * progress is forwarded. accept treats the captured values as an UploadTask and a message and
 * passes both to each observer's onError.
 */
package app.upload;

import app.upload2.BatchUploadTask;
import app.upload2.MultipartUploadClient;
import app.upload2.ProgressEntity;

// Shared callback object for several unrelated call sites; the constructor used decides
// which pair of captured values the implemented methods work on.
public final class ActionBridge
        implements UploadTask.ObserverConsumer,
                   ProgressEntity.ProgressCallback {

    /**
     * Set to 1 by the shown constructor; neither implemented method reads it.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The listener may be null; throttleProgress checks for that before using it.
     */
    public ActionBridge(MultipartUploadClient outer, MultipartUploadClient.ProgressListener progressListener) {
        kind = 1;
        this.first = outer;
        this.second = progressListener;
    }

    @Override
    public void throttleProgress(long uploaded, long total) { // <- from ProgressEntity.ProgressCallback
        MultipartUploadClient outer = (MultipartUploadClient) first;
        MultipartUploadClient.ProgressListener progressListener =
                (MultipartUploadClient.ProgressListener) second;
        if (outer.cancelled) {
            outer.post.abort();
        } else if (progressListener != null) {
            // Precondition: a non-null listener must be a BatchUploadTask, or this cast throws
            // ClassCastException.
            BatchUploadTask taskManager = (BatchUploadTask) progressListener;
            // Forwards at most one update per 50 ms, but always forwards the first tick
            // (lastUpdate of -1) and the final one. Example: last update at 1000 ms, tick at 1040
            // is skipped, tick at 1051 passes, and uploaded == total passes at any time so 100% is
            // never lost.
            if (uploaded >= total || taskManager.lastUpdate == -1 || System.currentTimeMillis() - taskManager.lastUpdate > 50) {
                taskManager.lastUpdate = System.currentTimeMillis();
                taskManager.uploaded = uploaded;
                taskManager.total = total;
                taskManager.listener.onProgress(taskManager.item.getTask(), uploaded, total);
            }
        }
    }

    @Override
    public void accept(UploadTaskListener observer) { // <- from UploadTask.ObserverConsumer
        // Used through UploadTask.forEachObserver, so one error message reaches every observer of
        // the task.
        UploadTask task = (UploadTask) first;
        String message = (String) second;
        observer.onError(task, message);
    }
}
