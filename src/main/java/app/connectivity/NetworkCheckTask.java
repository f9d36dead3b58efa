/*
 * Checks whether the network can be reached while downloads are stalled, then acts on the hosting
 * activity. run() decides on a low-priority thread whether a check is needed. If one is, it fires
 * a request whose callback stores the outcome in networkUnreachable. The callback then either
 * shows an unreachable message or opens the main screen and finishes the activity. Because
 * networkUnreachable persists between runs, one failed check makes every later run check again
 * until a check succeeds.
 */
package app.connectivity;

import android.app.Activity;

import androidx.biometric.DismissClickListener;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.downloads.LocalFilesActivity;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;

import app.http.AndroidHttpApi;
import app.http.BaseRequest;

import java.util.Map;

import app.api.model.ApiException;

import app.callback.RequestCallback;

import app.session.AppConfig;
import app.session.SessionManager;

import app.downloads.ui2.DownloadListenerHub;

import app.ui.DialogUtils;

public abstract class NetworkCheckTask implements Runnable {
    /**
     * Written only by the request callback and read by run(); while true, run() checks even when
     * no download is waiting.
     */
    public boolean networkUnreachable;
    public final Activity activity;
    public final BaseRequest connectivityChecker;

    public NetworkCheckTask(final Activity activity) {
        this.networkUnreachable = false;
        this.activity = activity;

        // Built once per task and reused by every run() that needs a check.
        this.connectivityChecker = new AndroidHttpApi("http://connectivitycheck.android.com/generate_204", activity, new RequestCallback() {
            @Override
            public void onError(final int code, final ApiException error) {
                final ApiException exception = (ApiException) error;
                // Any request error counts as an unreachable network.
                this.onChecked(true);
            }

            public final void onChecked(final boolean networkUnreachable) {
                final NetworkCheckTask task = NetworkCheckTask.this;
                task.networkUnreachable = networkUnreachable;
                // the only subclass of this task lives in LocalFilesActivity
                final LocalFilesActivity.ConnectivityTask localTask = (LocalFilesActivity.ConnectivityTask) task;
                localTask.outer.onConnectionChecked();
                final LocalFilesActivity outer = localTask.outer;
                // When unreachable, only a message is shown and the activity stays open. When
                // reachable, the user moves on to the main screen and this activity is closed.
                if (networkUnreachable) {
                    DialogUtils.showMessageRes(outer, R.string.network_unreachable, DismissClickListener.t);
                } else {
                    final SessionManager sessionManager = SessionManager.getInstance(outer);
                    // Opening the main screen is skipped without a session manager, but the
                    // activity is finished either way.
                    if (sessionManager != null) {
                        sessionManager.openMainScreen(localTask.outer);
                    }
                    localTask.outer.finish();
                }
            }

            @Override
            public void onResponse(final HttpRequestBase request, final Object result, final int statusCode, final HttpResponse httpResponse) {
                // Only status 204 counts as reachable. Any other status produces no callback at
                // all, so neither the message nor the navigation happens.
                if (204 == statusCode) {
                    this.onChecked(false);
                }
            }
        });
    }

    @Override
    public void run() {
        // 19 is the lowest thread priority Android allows, so the check yields to UI work.
        android.os.Process.setThreadPriority(19);
        final Activity activity = this.activity;
        final String tag = AppConfig.TAG;
        // This user preference, enabled by default, turns the whole check off.
        if (!PrefsUtils.getBoolean(activity, "GallatorNotificationOnConnectionLostKey", true)) {
            return;
        }
        final DownloadManager2 downloadManager = DownloadManager2.getInstance(this.activity);
        if (this.activity == null || downloadManager == null) {
            return;
        }
        // the check runs when a download waits in state 6008 or 6009
        boolean waitingForNetwork = true;
        // waitingForNetwork stays true only when the loop breaks out. Running off the end,
        // including when there are no active downloads, sets it false. Entries with a null hub or
        // item are skipped.
        check: {
            if (downloadManager.activeDownloads.size() >= 1) {
                for (final Map.Entry<String, DownloadListenerHub> entry : downloadManager.activeDownloads.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().fileListItem != null) {
                        final int state = entry.getValue().fileListItem.refreshState(downloadManager.context);
                        if (state == 6008 || state == 6009) {
                            break check;
                        }
                    }
                }
            }
            waitingForNetwork = false;
        }
        // Example: with no waiting download but networkUnreachable still true from the last check,
        // a new request is still sent.
        if (waitingForNetwork || this.networkUnreachable) {
            this.connectivityChecker.run();
        }
    }
}
