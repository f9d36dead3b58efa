package cz.gallator.app.v3.downloads.v2;

import aa.ActionResult;
import api.request.UrlDownloadRequest;

import app.api.model.ApiException;

import api.ContextApi;

import z9.LinkCallback;

public class DownloadLinkCallback implements LinkCallback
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
    public void onRequestLink(ActionResult result)
    {
        // Files the result supports are requested through "vipdata"; all others through "fast".
        // The chosen method is stored on the callback first.
        if (result.supports(fileId))
        {
            callback.method = "vipdata";

            ContextApi contextApi = ContextApi.fromContext(manager.context);
            contextApi.downloader.requestLink("vipdata", listener, callback, null);
        }
        else
        {
            callback.method = "fast";

            ContextApi contextApi = ContextApi.fromContext(manager.context);
            contextApi.downloader.requestLink("fast", listener, callback, null);
        }
    }

    @Override
    public void onFailure(ApiException error)
    {
        DownloadManager2.Callback callback = this.callback;
        if (callback == null)
            return;

        ((FastDownloadCallback) callback).onError(error);
    }
}
