/*
 * Receives the answer to a download link request and either starts the download or reports the
 * failure. On success it logs a start event with the method that `DownloadLinkCallback` set. It
 * then copies that method and the returned link onto the request and hands it to `startDownload`
 * with the application context. On error it maps the error to a code and, for a forbidden download
 * type, shows a credit dialog. Each failure path informs the listener and releases the file's
 * pending slug so it can be requested again.
 */
package cz.gallator.app.v3.downloads.v2;

import android.content.Context;

import androidx.biometric.DismissClickListener;

import app.api.model.ApiException;
import app.api.model.FileLink;
import app.api.model.FileListItem;

import cz.gallator.app.R;

import app.log.Logger;

import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import analytics.Analytics;

import tracking.AnalyticsListener;

import api.ApiError;

import app.state.DialogClickListener;
import app.state.DownloadListener;

public class FastDownloadCallback extends DownloadManager2.Callback
{
    public final DownloadManager2 manager;
    public final Context context;
    public final FileListItem file;
    public final DownloadRequest request;
    public final DownloadListener listener;
    public final Context appContext;

    @Override
    public void onError(ApiException error)
    {
        int code;

        // A forbidden download type gives code 6021 and shows a dialog offering to charge credit;
        // any other error is logged and gives 6004.
        if (ApiError.forbiddenDownloadType.matches(error))
        {
            code = 6021;

            Context context = this.context;
            DialogClickListener dialogListener =
                    new DialogClickListener(context, 0);

            DialogUtils.showDialogRes(context,
                    R.string.insufficient_credit,
                    R.string.charge_credit,
                    dialogListener,
                    android.R.string.cancel,
                    DismissClickListener.z);
        }
        else
        {
            Logger.error("GallatorAPP", "Fast download request failed with error: " + error);
            code = 6004;
        }

        if (listener != null)
            listener.onError(request, code, ApiException.buildMessage(error, null));

        // Releasing the slug lets a new request for the same file pass `tryMarkPending`.
        manager.releasePending(file);
    }

    @Override
    public void onSuccess(FileLink link, int status)
    {
        // Still "unknown" unless `DownloadLinkCallback` set it before the link request.
        String method = this.method;

        Analytics analytics = Analytics.getInstance();
        Context context = this.context;

        AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
        params.put("content_type", file.contentType);
        params.put("size", FileSizeFormatter.getSizeCategory(file.fileSize));
        params.put("method", method);
        analytics.logEvent(context, "download_file_started", params);

        DownloadRequest request = this.request;

        request.method = method;
        String url = link.link;

        // A missing link gives code 6023 and frees the slug without contacting the service.
        if (url == null)
        {
            if (listener != null)
                listener.onError(request, 6023, "No download link returned.");

            manager.releasePending(file);
        }
        else
        {
            request.url = url;
            // Passes the application context rather than the dialog context, which `startDownload`
            // needs to be non-null.
            manager.startDownload(appContext, request, listener);
        }
    }

    public FastDownloadCallback(DownloadManager2 manager, Context context, FileListItem file, DownloadRequest request, DownloadListener listener, Context appContext)
    {
        this.manager = manager;
        this.context = context;
        this.file = file;
        this.request = request;
        this.listener = listener;
        this.appContext = appContext;
    }
}
