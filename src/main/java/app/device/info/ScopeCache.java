/*
 * Holds session and key-value state in memory and persists it through a StringUtils handler on a
 * BackgroundWorker. store() updates a Storage under its lock and marks it, then queues at most one
 * DeviceTask flush at a time through the pending slot. The session value is flushed the same way,
 * through the mark on sessionRef.
 */
package app.device.info;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import storage.FileStore;
import worker.BackgroundWorker;

public class ScopeCache {

    public final Storage smallStorage = new Storage(false);
    public final Storage largeStorage = new Storage(true);
    public final StringUtils handler;
    public String name;
    public final AtomicMarkableReference<String> sessionRef =
            new AtomicMarkableReference<>(null, false);
    public final BackgroundWorker transport;

    public class Storage {

        // Selects the larger value length limit
        public final boolean bounded;
        // Current entries, marked while they have unwritten changes
        public final AtomicMarkableReference<EntryMap> entries;
        // At most one pending snapshot to dispatch
        public final AtomicReference<Callable<Void>> pending = new AtomicReference<>(null);
        final ScopeCache owner = ScopeCache.this;

        public Storage(boolean bounded) {
            this.bounded = bounded;
            entries =
                    new AtomicMarkableReference<>(
                            new EntryMap(64, bounded ? 8192 : 1024), false);
        }

        public Map<String, String> snapshot() {
            return entries.getReference().getEntries();
        }
    }

    public ScopeCache(String name, FileStore provider, BackgroundWorker transport) {
        this.name = name;
        handler = new StringUtils(provider);
        this.transport = transport;
    }

    public boolean store(String key, String value) {
        final Storage target = largeStorage;
        synchronized (target) {

            // Apply the change; stop if the map rejects it
            if (!target.entries.getReference().update(key, value)) {
                // A rejected update leaves the mark untouched and queues nothing.
                return false;
            }

            target.entries.set(target.entries.getReference(), true);
        }

        // Only dispatch in the background if nothing is already pending
        final Callable<Void> dispatch = new DeviceTask(target);
        // When a flush is already queued, this task is dropped. The queued task clears pending
        // before it takes its snapshot, so it still picks up this change.
        if (target.pending.compareAndSet(null, dispatch)) {
            target.owner.transport.submit(dispatch);
        }
        return true;
    }

    public String getSessionRef() {
        // Returns the current value whether or not it has been flushed.
        return sessionRef.getReference();
    }

}
