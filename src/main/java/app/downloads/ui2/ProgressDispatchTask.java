package app.downloads.ui2;

import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Carries one progress snapshot so the values seen by listeners are the ones captured when the
 * event was posted, not later ones.
 */
public final class ProgressDispatchTask implements Runnable {
    public final long bytesDone;
    public final long bytesTotal;
    public final DownloadListenerHub hub;
    public final DownloadRequest item;
    public final float progress;

    public ProgressDispatchTask(DownloadListenerHub downloadListenerHub, DownloadRequest downloadRequest, float f, long j, long j2) {
        this.hub = downloadListenerHub;
        this.item = downloadRequest;
        this.progress = f;
        this.bytesDone = j;
        this.bytesTotal = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DownloadListenerHub downloadListenerHub = this.hub;
        DownloadRequest downloadRequest = this.item;
        float f = this.progress;
        long j = this.bytesDone;
        long j2 = this.bytesTotal;
        // Listeners that were garbage collected show up as null here and are skipped.
        for (DownloadListener downloadListener : downloadListenerHub.getListeners()) {
            if (downloadListener != null) {
                downloadListener.onProgress(downloadRequest, f, j, j2);
            }
        }
    }
}
