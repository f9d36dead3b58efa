package app.upload2;

import java.util.concurrent.Future;

/**
 * One upload run by UploadService on its executor; reports through listener.
 */
public abstract class UploadTask implements Runnable {
    public final UploadItem item;
    public UploadListener listener;
    public Future<?> future;
    public volatile boolean cancelled;

    public UploadTask(UploadItem item) {
        this.item = item;
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }
}
