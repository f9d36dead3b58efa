/*
 * Delivers one progress update, with speed and byte counts, to every non-null listener of a hub.
 * The hub posts it to the main looper, and the listener set is read when it runs, not when it is
 * posted.
 */
package app.downloads.ui2;

import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

public final class ProgressDispatchTask implements Runnable {
    public final long bytesDone;
    public final long bytesTotal;
    public final DownloadListenerHub hub;
    public final DownloadRequest item;
    public final float speed;

    public ProgressDispatchTask(DownloadListenerHub downloadListenerHub, DownloadRequest downloadRequest, float speed, long bytesDone, long bytesTotal) {
        this.hub = downloadListenerHub;
        this.item = downloadRequest;
        this.speed = speed;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public final void run() {
        for (DownloadListener listener : hub.getListeners()) {
            if (listener != null) {
                listener.onProgress(item, speed, bytesDone, bytesTotal);
            }
        }
    }
}
