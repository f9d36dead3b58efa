/*
 * Starts a download of a file item in one of two modes chosen by mode. Mode 0 asks the file
 * service for a free download link. Any other value fetches the file's capabilities and takes the
 * fast route through DownloadLinkCallback. Both paths first call tryMarkPending, then check the
 * Wi-Fi-only setting and a logged-in user, reporting problems to the listener with codes 6019,
 * 6022 or 6023. On every failure here the pending mark is released. On success it stays, and the
 * asynchronous callback takes over.
 */
package app.state;

import android.content.Context;

import java.util.Collections;

import app.session3.LoginObserver;
import actions.DownloadActions;
import api.ContextApi;
import api.FileService;
import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.downloads.v2.DownloadLinkCallback;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.downloads.v2.FastDownloadCallback;
import app.log.Logger;
import app.api.model.FileListItem;
import app.api.model.UserInfo;
import api.request.UrlDownloadRequest;
import util.RetryCallback;
import app.session.AppConfig;
import app.ui.DeviceIdProvider;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

public final class DownloadStarter
        implements DownloadActions.DownloadStartAction {
    public final int mode;
    public final DownloadManager2 service;
    public final DownloadListener listener;
    public final DownloadRequest download;
    public final Context context;


    @Override
    public final void start(Context context, FileListItem item) {
        // The two branches match step for step. They differ in how the link is obtained, and only
        // mode 0 logs a warning when the Wi-Fi check blocks.
        switch (mode) {
            case 0: {
                DownloadManager2 manager = service;
                DownloadListener downloadListener = listener;
                DownloadRequest request = download;
                Context starterContext = this.context;
                // A true result is treated as the item being already queued: only a log line is
                // written and the listener is not told.
                if (manager.tryMarkPending(item)) {
                    Logger.info("CloudAPP", "Downloaded file already in queue! " + item);
                }
                else try {
                    // Blocks when downloads are limited to Wi-Fi and none is connected: a message
                    // dialog is shown and the listener gets 6019.
                    if ((AppConfig.isDownloadOnlyViaWifi(context)) && (!FileSizeFormatter.isWifiConnected(context))) {
                        DialogUtils.showMessageRes(context, R.string.downloads_uploads_enabled_only_via_wifi, null);
                        if (downloadListener != null) {
                            downloadListener.onError(request, 6019, "Downloads over 3G/LTE are disabled in settings.");
                        }
                        Logger.warn("CloudAPP", "Download failed, because of disabled 3G downloads");
                    }
                    else {
                        LoginObserver session = LoginSessionManager.getSessionManager(context);
                        // A missing session or a session without a user falls through to error
                        // 6022.
                        UserInfo user = session != null ? session.user : null;
                        if (user != null) {
                            if (downloadListener != null) {
                                downloadListener.onQueued(request);
                            }
                            request.source = user;
                            api.request.DownloadRequest linkRequest = new api.request.DownloadRequest();
                            linkRequest.fileSlug = item.slug;
                            linkRequest.password = item.password;
                            FileService fileService = ContextApi.fromContext(context).downloader;
                            FreeDownloadCallback freeDownloadCallback
                                    = new FreeDownloadCallback(manager, starterContext, item,
                                    request, downloadListener, context);
                            // The same FreeDownloadCallback is passed twice, directly and inside a
                            // RetryCallback built from the same service and request.
                            fileService.requestDownloadLink("free", linkRequest,
                                    freeDownloadCallback, new RetryCallback(fileService, linkRequest, freeDownloadCallback));
                            // Returning here skips releasePending. The item stays pending until
                            // FreeDownloadCallback starts the download or releases it.
                            return;
                        }
                        if (downloadListener != null) {
                            downloadListener.onError(request, 6022, "User not logged. Cannot continue with download.");
                        }
                    }
                    // Reached only after the Wi-Fi block or a missing user, so the item is freed
                    // for a later attempt.
                    manager.releasePending(item);
                } catch (Exception e) {
                    Logger.warn("CloudAPP", "An exception occured while starting FREE download.");
                    e.printStackTrace();
                    Logger.logException(e);
                    if (downloadListener != null) {
                        downloadListener.onError(request, 6023, e.getMessage());
                    }
                    manager.releasePending(item);
                }
                return;
            }
            default: {
                DownloadManager2 manager = service;
                DownloadListener downloadListener = listener;
                DownloadRequest request = download;
                Context starterContext = this.context;
                if (manager.tryMarkPending(item)) {
                    Logger.info("CloudAPP", "Downloaded file already in queue! " + item);
                }
                else try {
                    if ((AppConfig.isDownloadOnlyViaWifi(context)) && (!FileSizeFormatter.isWifiConnected(context))) {
                        DialogUtils.showMessageRes(context, R.string.downloads_uploads_enabled_only_via_wifi, null);
                        if (downloadListener != null) {
                            downloadListener.onError(request, 6019, "Downloads over 3G/LTE are disabled in settings.");
                        }
                    }
                    else {
                        LoginObserver session = LoginSessionManager.getSessionManager(context);
                        UserInfo user = session != null ? session.user : null;
                        if (user != null) {
                            if (downloadListener != null) {
                                downloadListener.onQueued(request);
                            }
                            request.source = user;
                            UrlDownloadRequest urlRequest = new UrlDownloadRequest(0);
                            urlRequest.password = item.password;
                            urlRequest.deviceId = DeviceIdProvider.getDeviceId(context);
                            // The slug is kept both in the request and locally, for the
                            // capabilities call and DownloadLinkCallback.
                            String slug = urlRequest.fileSlug = item.slug;
                            FastDownloadCallback fastDownloadCallback = new FastDownloadCallback(manager, starterContext, item, request, downloadListener, context);
                            // Capabilities are requested for this one slug only, and the api is
                            // looked up from the manager's context instead of the start context.
                            ContextApi.fromContext(manager.context).fileInfoApi.fetchCapabilities(Collections.singletonList(slug),
                                    new DownloadLinkCallback(manager, slug, fastDownloadCallback, urlRequest));
                            // As in mode 0, returning skips releasePending and leaves the pending
                            // mark to the asynchronous callbacks.
                            return;
                        }
                        if (downloadListener != null) {
                            downloadListener.onError(request, 6022, "User not logged. Cannot continue with download.");
                        }
                    }
                    manager.releasePending(item);
                } catch (Exception e) {
                    Logger.warn("CloudAPP", "An exception occured while starting download.");
                    e.printStackTrace();
                    Logger.logException(e);
                    if (downloadListener != null) {
                        downloadListener.onError(request, 6023, e.getMessage());
                    }
                    manager.releasePending(item);
                }
                return;
            }
        }
    }

    public DownloadStarter(DownloadManager2 downloadManager, DownloadListener downloadListener, DownloadRequest downloadRequest, Context context, int mode) {
        this.mode = mode;
        this.service = downloadManager;
        this.listener = downloadListener;
        this.download = downloadRequest;
        this.context = context;
    }
}
