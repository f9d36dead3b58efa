/*
 * Watches DownloadManager completion broadcasts for one download and passes the finished file to
 * the update screen. UpdateActivity.startDownload fills downloadId, downloadManager, query and
 * timer after enqueueing; until then downloadId is -1 and every broadcast is ignored. On a
 * successful status the local URI goes to installDownloadedPatch and the progress timer stops.
 */
package cz.gallator.app.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Timer;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadManager downloadManager = null;
    public DownloadManager.Query query = null;
    public long downloadId = -1;

    public Timer timer;
    public DownloadListener listener = null;

    public DownloadReceiver(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        Long reference = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        // Broadcasts for other downloads, from any app, are ignored here.
        if (downloadId != reference) {
            return;
        }
        q.setFilterById(reference);

        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Try-with-resources closes the cursor on every return path.
        try (Cursor c = mgr.query(q)) {
            if (c == null || !c.moveToFirst())
                return;

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                // The listener is cast to UpdateActivity, so it must be that activity for
                // installation to start.
                if (listener != null && filename != null)
                    ((UpdateActivity) listener).installDownloadedPatch(filename);

                // Stopping the timer ends the once-a-second progress task that startDownload
                // scheduled.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

    public interface DownloadListener {
    }
}
