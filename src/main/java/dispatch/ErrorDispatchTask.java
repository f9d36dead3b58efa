/*
 * Packs one download error into a Runnable; the hub's listener list is fetched when run executes,
 * not when the task is built, so listeners added or removed in between are taken into account.
 */
package dispatch;

import app.downloads.ui2.DownloadListenerHub;
import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Hands one download error to every listener of the hub, on the thread that runs it.
 */
public final class ErrorDispatchTask implements Runnable {
    public final DownloadListenerHub hub;
    public final DownloadRequest item;
    public final int errorCode;
    public final String message;

    public ErrorDispatchTask(DownloadListenerHub hub, DownloadRequest item, int errorCode, String message) {
        this.hub = hub;
        this.item = item;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public final void run() {
        for (DownloadListener listener : hub.getListeners()) {
            // A null entry is skipped, so the remaining listeners still receive the error.
            if (listener != null) {
                listener.onError(item, errorCode, message);
            }
        }
    }
}
