/*
 * Callbacks for the life of one download request: queued, running, progress, paused, and then
 * completed, cancelled, removed or failed with an error code and message.
 */
package app.state;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;

public abstract interface DownloadListener {
    public abstract void onCancelled(DownloadRequest request);

    public abstract void onCompleted(DownloadRequest request);

    public abstract void onError(DownloadRequest request, int errorCode, String message);

    public abstract void onRunning(DownloadRequest request);

    public abstract void onPaused(DownloadRequest request);

    /**
     * Progress comes both as a float and as downloaded and total byte counts.
     */
    public abstract void onProgress(DownloadRequest request, float progress, long downloadedBytes, long totalBytes);

    public abstract void onQueued(DownloadRequest request);

    public abstract void onRemoved(DownloadRequest request);
}
