package app.upload;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.AnrV2Integration;
import io.sentry.android.core.SentryAndroidOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import sentrycore.JsonTokenReader;
import sentrycore.JsonValueReader;
import sentrycore.ScopeConsumer;
import sentrycore.SpanHandle;
import sentrycore.Transaction;

import app.upload2.BatchUploadTask;
import app.upload2.MultipartUploadClient;
import app.upload2.ProgressEntity;

// Shared callback object for several unrelated call sites; the constructor used decides
// which pair of captured values the implemented methods work on.
public final class ActionBridge
        implements UploadTask.ObserverConsumer,
                   ProgressEntity.ProgressCallback,
                   JsonValueReader.NumberSource,
                   ScopeConsumer,
                   io.sentry.util.b_2.a_2 {

    /**
     * Tag set by the constructor used; methods trust the caller to invoke only the interface
     * matching the constructor, otherwise the casts of first and second fail.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionBridge(MultipartUploadClient outer, MultipartUploadClient.ProgressListener progressListener) {
        kind = 1;
        this.first = outer;
        this.second = progressListener;
    }

    @Override
    public void throttleProgress(long uploaded, long total) { // <- from ProgressEntity.ProgressCallback
        MultipartUploadClient outer = (MultipartUploadClient) first;
        MultipartUploadClient.ProgressListener progressListener =
                (MultipartUploadClient.ProgressListener) second;
        // A cancelled upload aborts the HTTP post from inside the progress callback, so
        // cancellation takes effect on the next chunk written.
        if (outer.cancelled) {
            outer.post.abort();
        } else if (progressListener != null) {
            BatchUploadTask taskManager = (BatchUploadTask) progressListener;
            // Throttles listener updates to at most one per 50 ms, but the first update
            // (lastUpdate == -1) and the final one (uploaded >= total) always go through so 100%
            // is never dropped.
            if (uploaded >= total || taskManager.lastUpdate == -1 || System.currentTimeMillis() - taskManager.lastUpdate > 50) {
                // Updated before notifying so a re-entrant callback sees the new timestamp and is
                // throttled.
                taskManager.lastUpdate = System.currentTimeMillis();
                taskManager.uploaded = uploaded;
                taskManager.total = total;
                taskManager.listener.onProgress(taskManager.item.getTask(), uploaded, total);
            }
        }
    }

    public ActionBridge(JsonValueReader outer, JsonTokenReader input) {
        kind = 2;
        this.first = outer;
        this.second = input;
    }

    @Override
    public Object readNumber() { // <- from JsonValueReader.NumberSource
        JsonValueReader outer = (JsonValueReader) first;
        JsonTokenReader input = (JsonTokenReader) second;
        Object value;
        // Tries the narrowest numeric type first: a value fitting int comes back as Integer,
        // larger ones as Long, anything else (fractions, exponents) as Double.
        try {
            value = input.nextInteger();
        } catch (Exception e) {
            try {
                value = input.nextLong();
            } catch (Exception ee) {
                // If this also fails its exception propagates to the caller.
                value = input.nextDouble();
            }
        }
        return value;
    }

    public ActionBridge(ActivityLifecycleIntegration outer, SpanHandle activityFrameTracker) {
        kind = 4;
        this.first = outer;
        this.second = activityFrameTracker;
    }

    public ActionBridge(io.sentry.android.core.internal.gestures.c_2 outer, Transaction transaction) {
        kind = 7;
        this.first = outer;
        this.second = transaction;
    }

    @Override
    public void onScope(io.sentry.l_2 scope) { // <- from ScopeConsumer
        io.sentry.android.core.internal.gestures.c_2 outer =
                (io.sentry.android.core.internal.gestures.c_2) first;
        Transaction transaction = (Transaction) second;
        // Checking and binding happen under the scope's lock so two transactions cannot both see
        // an empty slot and bind.
        synchronized (scope.n) {
            // Only binds when no transaction is bound yet; an existing one is kept and the new one
            // only logged.
            if (scope.b == null) {
                scope.b(transaction);
            } else {
                outer.c.getLogger().log(SentryLevel.DEBUG, "Transaction '%s' won't be bound to the Scope since there's one already in there.", transaction.getName());
            }
        }
    }

    @Override
    public void accept(UploadTaskListener observer) { // <- from UploadTask.ObserverConsumer
        // No constructor here sets first to an UploadTask, so this path depends on first and
        // second holding a task and a message.
        UploadTask task = (UploadTask) first;
        String message = (String) second;
        observer.onError(task, message);
    }

    public ActionBridge(io.sentry.android.core.cache.a_2 outer, SentryAndroidOptions options) {
        kind = 6;
        this.first = outer;
        this.second = options;
    }

    @Override
    public void a(Object e) { // <- from io.sentry.util.b_2.a_2
        io.sentry.android.core.cache.a_2 outer = (io.sentry.android.core.cache.a_2) first;
        SentryOptions options = (SentryAndroidOptions) second;
        AnrV2Integration.b_2 event = (AnrV2Integration.b_2) e;
        Long timestamp = event.p;
        options.getLogger().log(SentryLevel.DEBUG, "Writing last reported ANR marker with timestamp %d", timestamp);
        String cacheDirPath = outer.b.getCacheDirPath();
        // Without a cache directory there is nowhere to persist the marker, so the write is
        // skipped instead of failing.
        if (cacheDirPath == null) {
            outer.b.getLogger().log(SentryLevel.DEBUG, "Cache dir path is null, the ANR marker will not be written");
            return;
        }
        File lastAnrReportFile = new File(cacheDirPath, "last_anr_report");
        // Overwrites any previous marker; the file holds only the decimal timestamp text.
        try (OutputStream outputStream = new FileOutputStream(lastAnrReportFile)) {
            outputStream.write(String.valueOf(timestamp).getBytes(io.sentry.cache.a_2.q));
            outputStream.flush();
        } catch (Throwable e2) {
            outer.b.getLogger().log(SentryLevel.ERROR, "Error writing the ANR marker to the disk", e2);
        }
    }
}
