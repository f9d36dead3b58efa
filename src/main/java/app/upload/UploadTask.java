/*
 * Holds the state of one file upload and relays its events to observers. The task is itself an
 * UploadTaskListener: each progress, result or error call first records the state and latest
 * values, then is passed to a snapshot of the current observers. Observers are held in a
 * synchronized weak-key set, and a newly added one gets the last recorded state replayed. Two
 * tasks are equal when their files have the same URL. close drops the file info and the observers;
 * equals and hashCode need fileInfo and so must not be called after close.
 */
package app.upload;

import app.ui.FileSizeFormatter;

import java.io.Closeable;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.upload2.UploadItem;

public class UploadTask implements UploadTaskListener, Closeable {

    // Upload Task states
    private static final int STATE_NEW = 1;
    /**
     * The states are set only by onProgress, onResult and onError; STATE_NEW is never replayed to
     * a new observer.
     */
    private static final int STATE_UPLOADING = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_ERROR = 4;

    public UploadItem fileInfo;
    public int state = STATE_NEW;
    public long bytesUploaded;
    public long totalBytes;
    public String fileId;
    public String errorMessage;
    public boolean finished;
    public UploadParams result;
    /**
     * Created lazily by getObservers. Weak keys mean an observer no longer referenced elsewhere
     * drops out without removeObserver.
     */
    public Set<UploadTaskListener> observers;

    /**
     * fileInfo must be non-null, since its size is read here.
     */
    public UploadTask(UploadItem fileInfo) {
        this.fileInfo = fileInfo;
        // The result of this call is discarded; only its side effects, if any, remain.
        long size = fileInfo.size;
        if (size > 0) {
            FileSizeFormatter.formatSize(size, 1000, true);
        }
    }

    /**
     * Synchronized so two threads calling this at once cannot each create a separate set.
     */
    public synchronized Set<UploadTaskListener> getObservers() {
        if (observers == null) {
            observers = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<UploadTaskListener, Boolean>()));
        }
        return observers;
    }

    public void removeObserver(UploadTaskListener observer) {
        getObservers().remove(observer);
    }

    public void addObserver(UploadTaskListener observer) {
        // add() returns false for an observer already present, so re-binding the same row replays
        // nothing and it gets no duplicate callback.
        boolean alreadyAdded = !getObservers().add(observer);
        if (!alreadyAdded) {
            // Replays the last known state to the new observer
            switch (state) {
                case STATE_UPLOADING:
                    // Calls the new observer directly, so existing observers are not re-notified.
                    observer.onProgress(this, bytesUploaded, totalBytes);
                    break;
                // Replays the stored result, which is null only if onResult itself received null.
                case STATE_DONE:
                    observer.onResult(this, result);
                    break;
                case STATE_ERROR:
                    observer.onError(this, errorMessage);
                    break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality by file URL lets a fresh task for the same file match this one in collections,
        // as in the fragment's inProgressItems.remove on retry.
        return o instanceof UploadTask && fileInfo.getFileUrl().equals(((UploadTask) o).fileInfo.getFileUrl());
    }

    @Override
    public int hashCode() {
        return fileInfo.getFileUrl().hashCode();
    }

    @Override
    public void onProgress(final UploadTask uploadTask, final long uploaded, final long total) {
        state = STATE_UPLOADING;
        bytesUploaded = uploaded;
        totalBytes = total;

        // Iterating over a snapshot lets an observer remove itself during its callback, as
        // PendingUploadRow.onResult does, without a ConcurrentModificationException.
        for (UploadTaskListener observer : new CopyOnWriteArrayList<>(getObservers())) {
            if (observer != null) {
                observer.onProgress(this, uploaded, total);
            }
        }
    }

    @Override
    public void onError(final UploadTask uploadTask, final String message) {
        state = STATE_ERROR;
        errorMessage = message;

        for (UploadTaskListener observer : new CopyOnWriteArrayList<>(getObservers())) {
            if (observer != null) {
                observer.onError(this, message);
            }
        }
    }

    @Override
    public void onAttached(UploadTask uploadTask) {
        // onAttached changes no state, so it is never replayed to later observers.
        forEachObserver(observer -> observer.onAttached(this));
    }

    @Override
    public void onResult(final UploadTask uploadTask, final UploadParams params) {
        state = STATE_DONE;
        result = params;

        for (UploadTaskListener observer : new CopyOnWriteArrayList<>(getObservers())) {
            if (observer != null) {
                observer.onResult(this, result);
            }
        }
    }

    @Override
    public void close() {
        if (fileInfo != null) {

            fileInfo = null;
        }
        if (observers != null) {
            observers.clear();
            observers = null;
        }
    }

    /**
     * Uses the same snapshot iteration as the other callbacks; ActionBridge.accept is passed here
     * to deliver an error to every observer.
     */
    public final void forEachObserver(ObserverConsumer consumer) {
        for (UploadTaskListener observer : new CopyOnWriteArrayList<>(getObservers())) {
            if (observer != null) {
                consumer.accept(observer);
            }
        }
    }

    public interface ObserverConsumer {
        void accept(UploadTaskListener observer);
    }
}
