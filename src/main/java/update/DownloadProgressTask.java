/*
 * Each time the timer runs, it polls the download held by the shared DownloadReceiver's manager
 * and query. It turns the downloaded and total byte counts into a whole percent and posts that to
 * the update activity's progress bar on the UI thread. It does nothing while no listener is set,
 * and the listener is cast to UpdateActivity.
 */
package update;

import android.app.DownloadManager;
import android.database.Cursor;

import cz.gallator.app.updater.DownloadReceiver;
import cz.gallator.app.updater.UpdateActivity;

import app.log.Logger;

import java.util.TimerTask;

/**
 * A class for updating the app download status.
 */
public class DownloadProgressTask extends TimerTask {

    public final DownloadReceiver state;
    public DownloadProgressTask(DownloadReceiver downloadReceiver) {
        this.state = downloadReceiver;
    }

    @Override
    public void run() {

        if (this.state.listener == null) {
            return;
        }

        final DownloadManager downloadManager = this.state.downloadManager;
        Cursor found = null;
        if (downloadManager != null)
        {
            Cursor queried;
            try
            {
                // A throwing query is logged and treated like a null cursor, so this run ends
                // without touching the progress bar.
                queried = downloadManager.query(this.state.query);
            }
            catch (Exception e)
            {
                Logger.error("FileHostAPP", "Failed to query Cursor from Download Manager");
                e.printStackTrace();
                queried = null;
            }
            if (queried == null)
            {
                Logger.debug("FileHostAPP", "getCursor query failed");
            }
            else if (!queried.moveToFirst())
            {
                Logger.debug("FileHostAPP", "getCursor cursor empty");
                // An empty cursor is closed here because it never reaches the try block below,
                // which closes only the found cursor.
                queried.close();
            }
            else
            {
                found = queried;
            }
        }

        // try-with-resources closes the found cursor after use and skips the close when it is
        // null.
        try (final Cursor cursor = found)
        {
            if (cursor == null)
            {
                return;
            }

            final int bytesDownloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            final int bytesTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            final int _currentProgress = (bytesDownloaded >= 0 ? cursor.getInt(bytesDownloaded) : 0);
            // A missing total column falls back to 1 so the division still has a divisor.
            final int _totalProgress = (bytesTotal >= 0 ? cursor.getInt(bytesTotal) : 1);

            float percentage = (float) _currentProgress / (float) _totalProgress;

            // Clamping keeps the result within 0 to 1. For example, 500 bytes over a reported
            // total of -1 gives -500 and becomes 0.
            percentage = (percentage < 0.0f ? 0.0f : percentage);
            percentage = (percentage > 1.0f ? 1.0f : percentage);

            final UpdateActivity activity = (UpdateActivity) this.state.listener;
            // Example: 3 of 4 bytes gives 0.75 and percent 75; the cast truncates any fraction.
            final int percent = (int) (percentage * 100.0f);
            activity.runOnUiThread(() -> activity.progressBar.setProgress(percent));
        }
    }
}
