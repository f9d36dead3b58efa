package app.downloads.ui2;

import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Runs one listener callback for a request on the thread that executes it, chosen by kind: 0
 * completed, 1 queued, 2 cancelled, 3 paused, 4 running, anything else removed.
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

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Null entries are skipped because the set is backed by a weak map, so a listener
                // may be collected between add and dispatch.
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onCompleted(item);
                    }
                }
                return;
            case 1:
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onQueued(item);
                    }
                }
                return;
            case 2:
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onCancelled(item);
                    }
                }
                // After a cancelled event every listener is dropped, so later events for this hub
                // reach no one until listeners are added again.
                hub.getListeners().clear();
                return;
            case 3:
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onPaused(item);
                    }
                }
                return;
            case 4:
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onRunning(item);
                    }
                }
                return;
            // The hub posts kind 5 for removed; any value outside 0 to 4 lands here too and is
            // treated as removed.
            default:
                for (DownloadListener listener : hub.getListeners()) {
                    if (listener != null) {
                        listener.onRemoved(item);
                    }
                }
                // As with cancelled, a removed event clears the listener set once every listener
                // has been notified.
                hub.getListeners().clear();
                return;
        }
    }
}
