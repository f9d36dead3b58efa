/*
 * Handles the reply to a free download link request. On success it logs an analytics event and
 * hands the link to the download manager. On an error or a missing link it reports to the listener
 * and releases the pending mark that DownloadStarter set.
 */
package app.state;

import android.content.Context;

import app.api.model.ApiException;
import app.api.model.FileLink;
import app.api.model.FileListItem;
import app.ui.FileSizeFormatter;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import app.log.Logger;
import analytics.Analytics;
import tracking.AnalyticsListener;
import api.callback.ErrorCallback;

public class FreeDownloadCallback
        implements ErrorCallback {
    public final DownloadManager2 manager;
    public final Context context;
    public final FileListItem item;
    public final DownloadRequest download;
    public final DownloadListener listener;
    /**
     * A second context: appContext starts the download, while context is used for the analytics
     * event.
     */
    public final Context appContext;

    @Override
    public void onError(ApiException error) {
        Logger.error("CloudAPP", "FREE download request failed with error: " + error);
        if (listener != null) {
            // Reported as 6004 with a message built from the ApiException.
            listener.onError(download, 6004,
                    ApiException.buildMessage(error, null));
        }

        manager.releasePending(item);
    }

    @Override
    public void onSuccess(FileLink result, int rc) {
        // log started download
        AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
        params.put("content_type", item.contentType);
        // The size is logged as a category from FileSizeFormatter, not as the exact byte count.
        params.put("size", FileSizeFormatter.getSizeCategory(item.fileSize));
        params.put("method", "free");
        Analytics instance = Analytics.getInstance();
        // The event is logged before the link is checked, so a reply without a link is still
        // counted as started.
        instance.logEvent(context, "download_file_started", params);

        download.method = "free";
        String url = result.link;
        // A successful reply with no link is treated as failure 6023 and frees the item.
        if (url == null) {
            Logger.error("CloudAPP", "Unable download file with null remoteFileURL!");
            if (listener != null) {
                listener.onError(download, 6023, "No download link returned.");
            }

            manager.releasePending(item);
        } else {
            download.url = url;
            // The pending mark is not released on this path.
            manager.startDownload(appContext, download, listener);
        }
    }

    public FreeDownloadCallback(DownloadManager2 manager, Context context, FileListItem item,
            DownloadRequest download, DownloadListener listener, Context appContext) {
        this.manager = manager;
        this.context = context;
        this.item = item;
        this.download = download;
        this.listener = listener;
        this.appContext = appContext;
    }
}
