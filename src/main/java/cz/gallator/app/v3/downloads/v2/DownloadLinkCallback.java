/*
 * Chooses how to request a download link once the capabilities answer arrives. If the result says
 * `fileId` can be downloaded, it uses "vipdata"; otherwise it uses "fast". The chosen name is
 * stored on the shared callback before the link request, so the callback's analytics and the
 * request carry it. Errors go to that callback. A null callback drops the error, and any other
 * callback must be a `FastDownloadCallback` for the cast to succeed.
 */
package cz.gallator.app.v3.downloads.v2;

import api.callback.CapabilitiesCallback;
import api.request.ActionResult;
import api.request.UrlDownloadRequest;

import app.api.model.ApiException;

import api.ContextApi;

public class DownloadLinkCallback implements CapabilitiesCallback
{
    public final DownloadManager2 manager;
    public final String fileId;
    public final DownloadManager2.Callback callback;
    public final UrlDownloadRequest listener;

    public DownloadLinkCallback(DownloadManager2 manager, String fileId, DownloadManager2.Callback callback, UrlDownloadRequest listener)
    {
        this.manager = manager;
        this.fileId = fileId;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ActionResult result)
    {
        // Both branches pass the same listener and callback; only the method name differs, so the
        // link answer always ends in `callback.onSuccess` or `onError`.
        if (result.isDownloadAvailable(fileId))
        {
            callback.method = "vipdata";

            ContextApi contextApi = ContextApi.fromContext(manager.context);
            contextApi.downloader.requestDownloadLink("vipdata", listener, callback, null);
        }
        else
        {
            callback.method = "fast";

            ContextApi contextApi = ContextApi.fromContext(manager.context);
            contextApi.downloader.requestDownloadLink("fast", listener, callback, null);
        }
    }

    @Override
    public void onError(ApiException error)
    {
        DownloadManager2.Callback callback = this.callback;
        if (callback == null)
            return;

        ((FastDownloadCallback) callback).onError(error);
    }
}
