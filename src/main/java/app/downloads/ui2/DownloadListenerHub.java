/*
 * Fans out download events for one file to a set of listeners on the main thread. Each callback
 * returns at once when no listener is registered. Otherwise it posts a dispatch task, carrying an
 * event kind or the error or progress values, to a handler on the main looper. That task reads the
 * listener set when it runs. The hub also holds the file's FileListItem, which can be rebuilt from
 * a database row's JSON.
 */
package app.downloads.ui2;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.api.model.FileListItem;
import app.state.DownloadListener;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import dispatch.ErrorDispatchTask;
import app.log.Logger;
import androidx.room.util.CursorUtil;


import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class DownloadListenerHub implements DownloadListener {
    /**
     * One handler is shared by every hub and is created on the first post.
     */
    public static Handler mainHandler;
    /**
     * Built lazily by getListeners, so read it through that method; the field stays null until the
     * first call.
     */
    public Set<DownloadListener> listeners;
    public FileListItem fileListItem;

    public DownloadListenerHub() {
    }

    public DownloadListenerHub(FileListItem fileListItem) {
        this.fileListItem = fileListItem;
    }

    @Override
    public synchronized void onCompleted(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        // Kinds passed to ListenerDispatchTask are 0 completed, 1 queued, 2 cancelled, 3 paused, 4
        // running and 5 removed.
        post(new ListenerDispatchTask(this, downloadRequest, 0));
    }

    @Override
    public synchronized void onError(DownloadRequest downloadRequest, int errorCode, String message) {
        if (!hasListeners()) {
            return;
        }
        post(new ErrorDispatchTask(this, downloadRequest, errorCode, message));
    }

    @Override
    public synchronized void onProgress(DownloadRequest downloadRequest, float speed, long downloadedBytes, long totalBytes) {
        if (!hasListeners()) {
            return;
        }
        post(new ProgressDispatchTask(this, downloadRequest, speed, downloadedBytes, totalBytes));
    }

    public final synchronized void post(Runnable runnable) {
        Handler handler;
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        handler = mainHandler;
        handler.post(runnable);
    }

    public final synchronized Set<DownloadListener> getListeners() {
        if (this.listeners == null) {
            // The set is backed by a WeakHashMap. A listener that nothing else references can be
            // garbage collected and drop out without ever being removed, and hasListeners can then
            // turn false on its own.
            this.listeners = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap()));
        }
        return this.listeners;
    }

    public synchronized boolean hasListeners() {
        return getListeners().size() > 0;
    }

    public boolean loadFromCursor(Cursor cursor) {
        String string;
        // Reads the fli_data column. A missing column, or null or empty text, logs an error and
        // returns false without touching the current item.
        int columnIndex = CursorUtil.getColumnIndex(cursor, "fli_data");
        if (columnIndex != -1) {
            string = cursor.getString(columnIndex);
        } else {
            string = null;
        }
        if (string != null && string.length() >= 1) {
            try {
                // The field is replaced before parsing, so after any failure it holds a fresh item
                // rather than the previous one.
                this.fileListItem = new FileListItem();
                // A JSON object that parses but fails to load returns false, as does a thrown
                // exception.
                if (!this.fileListItem.loadFromJson(new JSONObject(string))) {
                    Logger.error("GallatorAPP", "failed to load FileListItem data from JSON");
                    return false;
                }
                return true;
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        } else {
            Logger.error("GallatorAPP", "FileListItem data not found");
            return false;
        }
    }

    public synchronized boolean addListener(DownloadListener downloadListener) {
        if (downloadListener == null) {
            return false;
        }
        // Returns false for null and for a listener already in the set, since Set.add rejects
        // duplicates.
        return getListeners().add(downloadListener);
    }

    @Override
    public synchronized void onCancelled(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        post(new ListenerDispatchTask(this, downloadRequest, 2));
    }

    @Override
    public synchronized void onRemoved(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        post(new ListenerDispatchTask(this, downloadRequest, 5));
    }

    @Override
    public synchronized void onPaused(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        post(new ListenerDispatchTask(this, downloadRequest, 3));
    }

    @Override
    public synchronized void onQueued(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        post(new ListenerDispatchTask(this, downloadRequest, 1));
    }

    @Override
    public synchronized void onRunning(DownloadRequest downloadRequest) {
        if (!hasListeners()) {
            return;
        }
        post(new ListenerDispatchTask(this, downloadRequest, 4));
    }
}
