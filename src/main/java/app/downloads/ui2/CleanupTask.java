/*
 * Cleans up download records in the background. It walks the rows the database client returns,
 * checks each row's stored state and whether its local file still exists, and deletes each row
 * whose state falls outside the kept set from both the manager's active map and the database. The
 * number removed is then posted to the main thread for the local files screen. Nothing happens
 * when the manager has no database client.
 */
package app.downloads.ui2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.storage.DocumentFiles;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import app.data.ApiClient;
import androidx.documentfile.provider.DocumentFile;
import app.log.Logger;
import text.StringUtils;
import androidx.room.util.CursorUtil;

import java.util.Objects;

public class CleanupTask implements Runnable {
    public final Context context;
    public final DownloadManager2 downloadManager;
    public final CleanupListener listener;

    public interface CleanupListener {
    }

    public CleanupTask(Context context, DownloadManager2 downloadManager, CleanupListener cleanupListener) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.listener = cleanupListener;
    }

    @Override
    public void run() {
        int state;
        ApiClient apiClient = this.downloadManager.database;
        if (apiClient == null) {
            return;
        }
        try {
            // The cursor is closed on every way out of the loop: on success below, and on failure
            // in the inner catch before the error is rethrown and logged.
            Cursor cursor = apiClient.getPendingDownloads();
            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            }
            int removedCount = 0;
            try {
                while (cursor.moveToNext()) {
                    int idColumn = CursorUtil.getColumnIndex(cursor, "gallator_id");
                    int stateColumn = CursorUtil.getColumnIndex(cursor, "state");
                    int pathColumn = CursorUtil.getColumnIndex(cursor, "local_file_path");
                    String str = idColumn != -1 ? cursor.getString(idColumn) : null;
                    // Rows without an id or without a file path are skipped entirely, neither
                    // deleted nor counted.
                    if (!StringUtils.isEmpty(str)) {
                        if (stateColumn != -1) {
                            state = cursor.getInt(stateColumn);
                        } else {
                            // A missing state column counts as 6000, which is one of the kept
                            // states below.
                            state = 6000;
                        }
                        String string = pathColumn != -1 ? cursor.getString(pathColumn) : null;
                        if (!StringUtils.isEmpty(string)) {
                            DocumentFile fromUri = DocumentFiles.fromUri(this.context, Uri.parse(string));
                            // A path that no longer resolves to an existing file overrides the
                            // stored state with 6013, which is outside the kept set. For example,
                            // a row stored as 6010 whose file was deleted is removed.
                            if (fromUri == null || !fromUri.exists()) {
                                state = 6013;
                            }
                            if (state != 6000 && state != 6008 && state != 6009 && state != 6010) {
                                this.downloadManager.activeDownloads.remove(str);
                                apiClient.deleteDownload(str);
                                removedCount++;
                            } else {
                                Logger.debug("GallatorAPP", "Skipping valid file from cleanup: " + string);
                            }
                        }
                    }
                }
                // The listener is cast to LocalFilesSelectionCallback so that the fragment can be
                // read from it.
                LocalFilesFragment fragment = ((LocalFilesSelectionCallback) this.listener).fragment;
                Objects.requireNonNull(fragment);
                final int removed = removedCount;
                // onCleanupFinished runs on the main looper, so the fragment can touch its views.
                // The count is copied to a final local so the lambda can capture it.
                new Handler(Looper.getMainLooper()).post(() -> fragment.onCleanupFinished(removed));
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
