package app.downloads.ui2;

import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Runs one listener callback for a request on the thread that executes it, chosen by kind: 0
 * cancelled, 1 queued, 2 added, 3 paused, 4 finished, anything else started.
 */
public final class ListenerDispatchTask implements Runnable {
    public final int kind;
    public final DownloadListenerHub hub;
    public final DownloadRequest item;

    public ListenerDispatchTask(DownloadListenerHub downloadListenerHub, DownloadRequest downloadRequest, int i) {
        this.kind = i;
        this.hub = downloadListenerHub;
        this.item = downloadRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadListenerHub downloadListenerHub = this.hub;
                DownloadRequest downloadRequest = this.item;
                // Null entries are skipped because the set is backed by a weak map, so a listener
                // may be collected between add and dispatch.
                for (DownloadListener downloadListener : downloadListenerHub.getListeners()) {
                    if (downloadListener != null) {
                        downloadListener.onCancelled(downloadRequest);
                    }
                }
                return;
            case 1:
                DownloadListenerHub downloadListenerHub2 = this.hub;
                DownloadRequest downloadRequest2 = this.item;
                for (DownloadListener downloadListener2 : downloadListenerHub2.getListeners()) {
                    if (downloadListener2 != null) {
                        downloadListener2.onQueued(downloadRequest2);
                    }
                }
                return;
            case 2:
                DownloadListenerHub downloadListenerHub3 = this.hub;
                DownloadRequest downloadRequest3 = this.item;
                for (DownloadListener downloadListener3 : downloadListenerHub3.getListeners()) {
                    if (downloadListener3 != null) {
                        downloadListener3.onAdded(downloadRequest3);
                    }
                }
                // After an added event every listener is dropped, so later events for this hub
                // reach no one until listeners are added again.
                downloadListenerHub3.getListeners().clear();
                return;
            case 3:
                DownloadListenerHub downloadListenerHub4 = this.hub;
                DownloadRequest downloadRequest4 = this.item;
                for (DownloadListener downloadListener4 : downloadListenerHub4.getListeners()) {
                    if (downloadListener4 != null) {
                        downloadListener4.onPaused(downloadRequest4);
                    }
                }
                return;
            case 4:
                DownloadListenerHub downloadListenerHub5 = this.hub;
                DownloadRequest downloadRequest5 = this.item;
                for (DownloadListener downloadListener5 : downloadListenerHub5.getListeners()) {
                    if (downloadListener5 != null) {
                        downloadListener5.onFinished(downloadRequest5);
                    }
                }
                return;
            // The hub posts kind 5 for started; any value outside 0 to 4 lands here too and is
            // treated as started.
            default:
                DownloadListenerHub downloadListenerHub6 = this.hub;
                DownloadRequest downloadRequest6 = this.item;
                for (DownloadListener downloadListener6 : downloadListenerHub6.getListeners()) {
                    if (downloadListener6 != null) {
                        downloadListener6.onStarted(downloadRequest6);
                    }
                }
                // As with added, a started event clears the listener set once every listener has
                // been notified.
                downloadListenerHub6.getListeners().clear();
                return;
        }
    }
}
