/*
 * Packs sixteen small jobs into one Runnable: the constructor chosen sets kind, and run() casts
 * owner and payload to the types that kind expects, so every constructor must agree with its case.
 * Kind 0 registers the provider's media store observer and then loads its ids, and kind 1 reposts
 * a task to the provider's handler. The other kinds forward to Sentry objects: finishing a span,
 * flushing a hub, sending cached events, and writing values into the options or scope cache
 * folders. Kinds 10 and 14 run a nested task and log, rather than rethrow, anything it throws.
 */
package app.autoupload;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import delivery.CachedEventSender;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.AppLifecycleIntegration;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.protocol.SdkVersion;
import io.sentry.protocol.User;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import tracing.EventHub;
import tracing.TraceDate;
import tracing.TraceSpan;

public final class AutoUploadTask implements Runnable {
    /**
     * Receiver of the job; its real type depends on kind, as set by the matching constructor.
     */
    public final Object owner;
    /**
     * Argument of the job; kinds 8, 12, 13 and 15 test it for null and take a separate branch,
     * while the other kinds use it directly.
     */
    public final Object payload;

    // Selects which task run() performs.
    public final int kind;

    /**
     * Kind 0: the provider must already hold a mediaObserver, since run() rejects a null one
     * before registering anything.
     */
    public AutoUploadTask(AutoUploadProvider autoUploadTask, ContentResolver contentResolver) {
        kind = 0;
        owner = autoUploadTask;
        payload = contentResolver;
    }

    @Override
    public final void run() {
        // Kind numbers follow neither constructor nor case order; kind 15, set only by the trace
        // constructor, is handled by the default branch, as any other value would be.
        switch (kind) {
            case 0: {
                AutoUploadProvider provider = (AutoUploadProvider) owner;
                ContentResolver contentResolver = (ContentResolver) payload;
                AutoUploadProvider.MediaStoreObserver observer = provider.mediaObserver;
                Objects.requireNonNull(observer);
                // Images are registered before videos, each with notifyForDescendants true, so
                // changes to rows below those collection URIs also reach the observer.
                Iterator<Uri> it = Arrays.asList(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI).iterator();
                while (it.hasNext()) {
                    contentResolver.registerContentObserver(it.next(), true, observer);
                }
                // Ids are loaded only after both registrations, so a change made while loading is
                // still reported to the observer instead of falling between the two steps.
                provider.loadAllIds();
                return;
            }
            case 1: {
                AutoUploadProvider provider = (AutoUploadProvider) owner;
                Runnable task = (Runnable) payload;
                // The task is not run here but queued on the provider's handler, so it executes on
                // that handler's thread after messages already queued.
                provider.handler.post(task);
                return;
            }
            case 2: {
                ((TraceSpan) owner).finish((TraceDate) payload);
                return;
            }
            case 3: {
                ((EventHub) owner).flush(((SentryOptions) payload).getFlushTimeoutMillis());
                return;
            }
            case 4: {
                io.sentry.android.core.a_2 integration = (io.sentry.android.core.a_2) owner;
                io.sentry.transport.e_2 caughtUnsnap = (io.sentry.transport.e_2) payload;
                int i = io.sentry.android.core.a_2.x;
                Objects.requireNonNull(integration);
                integration.t = caughtUnsnap.b();
                integration.u.set(false);
                return;
            }
            case 5: {
                io.sentry.android.core.l_2 integration2 = (io.sentry.android.core.l_2) owner;
                integration2.e = integration2.e((TraceDate) payload, true, null);
                return;
            }
            case 6: {
                ((AppLifecycleIntegration) owner).f((EventHub) payload);
                return;
            }
            case 7: {
                CachedEventSender transport = (CachedEventSender) owner;
                SentryOptions logger = (SentryAndroidOptions) payload;
                // Any Throwable from sending, errors included, is caught and logged at ERROR, so
                // it never escapes run() to the thread or executor running this task.
                try {
                    transport.send();
                    return;
                } catch (Throwable th) {
                    logger.getLogger().log(SentryLevel.ERROR, "Failed trying to send cached events.", th);
                    return;
                }
            }
            case 8: {
                io.sentry.cache.f_2 runnableFactory = (io.sentry.cache.f_2) owner;
                SdkVersion sdkVersion = (SdkVersion) payload;
                // Each cache case targets a fixed folder and file name; a null value takes the
                // call that passes only the folder and file name, and a non-null value is passed
                // along with them.
                if (sdkVersion == null) {
                    io.sentry.cache.b_2.a(runnableFactory.a, ".options-cache", "sdk-version.json");
                    return;
                } else {
                    io.sentry.cache.b_2.d(runnableFactory.a, sdkVersion, ".options-cache", "sdk-version.json");
                    return;
                }
            }
            case 9: {
                io.sentry.cache.f_2 runnableFactory2 = (io.sentry.cache.f_2) owner;
                Map map = (Map) payload;
                // Tags have no null branch, so a null map is handed on unchanged to the same call
                // that writes values.
                io.sentry.cache.b_2.d(runnableFactory2.a, map, ".options-cache", "tags.json");
                return;
            }
            case 10: {
                io.sentry.cache.f_2 factory = (io.sentry.cache.f_2) owner;
                Runnable serializationTask = (Runnable) payload;
                Objects.requireNonNull(factory);
                // The nested task runs inline on this thread; any Throwable it throws is logged at
                // ERROR through the logger reached from the owner's field and then swallowed.
                try {
                    serializationTask.run();
                    return;
                } catch (Throwable th2) {
                    factory.a.getLogger().log(SentryLevel.ERROR, "Serialization task failed", th2);
                    return;
                }
            }
            case 11: {
                io.sentry.cache.g_2 expectedCases = (io.sentry.cache.g_2) owner;
                Collection collection = (Collection) payload;
                // Breadcrumbs, like tags, have no null branch; the collection goes to the scope
                // cache folder as it is.
                io.sentry.cache.b_2.d(expectedCases.a, collection, ".scope-cache", "breadcrumbs.json");
                return;
            }
            case 12: {
                io.sentry.cache.g_2 scopeObserver = (io.sentry.cache.g_2) owner;
                User user = (User) payload;
                // A null user here, and a null transaction name or trace in the cases below, uses
                // the value-free call for its file instead of passing a value.
                if (user == null) {
                    io.sentry.cache.b_2.a(scopeObserver.a, ".scope-cache", "user.json");
                    return;
                } else {
                    io.sentry.cache.b_2.d(scopeObserver.a, user, ".scope-cache", "user.json");
                    return;
                }
            }
            case 13: {
                io.sentry.cache.g_2 transactionId = (io.sentry.cache.g_2) owner;
                String str = (String) payload;
                if (str == null) {
                    io.sentry.cache.b_2.a(transactionId.a, ".scope-cache", "transaction.json");
                    return;
                } else {
                    io.sentry.cache.b_2.d(transactionId.a, str, ".scope-cache", "transaction.json");
                    return;
                }
            }
            case 14: {
                io.sentry.cache.g_2 runnable = (io.sentry.cache.g_2) owner;
                Runnable serializationTask2 = (Runnable) payload;
                Objects.requireNonNull(runnable);
                try {
                    serializationTask2.run();
                    return;
                } catch (Throwable th3) {
                    runnable.a.getLogger().log(SentryLevel.ERROR, "Serialization task failed", th3);
                    return;
                }
            }
            // Reached by kind 15, the trace entry of the scope cache.
            default: {
                io.sentry.cache.g_2 expectedAsts = (io.sentry.cache.g_2) owner;
                io.sentry.w_2 traceState = (io.sentry.w_2) payload;
                if (traceState == null) {
                    io.sentry.cache.b_2.a(expectedAsts.a, ".scope-cache", "trace.json");
                    return;
                } else {
                    io.sentry.cache.b_2.d(expectedAsts.a, traceState, ".scope-cache", "trace.json");
                    return;
                }
            }
        }
    }

    /**
     * The overloads taking a Runnable differ only by owner type, which alone decides between kinds
     * 1, 10 and 14.
     */
    public AutoUploadTask(AutoUploadProvider autoUploadTask, Runnable runnable) {
        kind = 1;
        owner = autoUploadTask;
        payload = runnable;
    }

    public AutoUploadTask(AppLifecycleIntegration integration, EventHub scope) {
        kind = 6;
        owner = integration;
        payload = scope;
    }

    public AutoUploadTask(io.sentry.android.core.a_2 integration, io.sentry.transport.e_2 rateLimiter) {
        kind = 4;
        owner = integration;
        payload = rateLimiter;
    }

    public AutoUploadTask(io.sentry.android.core.l_2 integration, TraceDate event) {
        kind = 5;
        owner = integration;
        payload = event;
    }

    /**
     * Because f_2 has three overloads (SdkVersion, Runnable, Map), a bare null second argument
     * would not compile; a null meant for kind 8's null branch must be typed as SdkVersion.
     */
    public AutoUploadTask(io.sentry.cache.f_2 factory, SdkVersion items) {
        kind = 8;
        owner = factory;
        payload = items;
    }

    public AutoUploadTask(io.sentry.cache.f_2 factory, Runnable runnable) {
        kind = 10;
        owner = factory;
        payload = runnable;
    }

    public AutoUploadTask(io.sentry.cache.f_2 factory, Map map) {
        kind = 9;
        owner = factory;
        payload = map;
    }

    /**
     * The same holds for g_2: a null user, transaction name or trace must carry its static type to
     * select kind 12, 13 or 15.
     */
    public AutoUploadTask(io.sentry.cache.g_2 expectedCases, User user) {
        kind = 12;
        owner = expectedCases;
        payload = user;
    }

    /**
     * The only constructor giving kind 15, which run() handles in its default branch.
     */
    public AutoUploadTask(io.sentry.cache.g_2 expectedAsts, io.sentry.w_2 traceContext) {
        kind = 15;
        owner = expectedAsts;
        payload = traceContext;
    }

    public AutoUploadTask(io.sentry.cache.g_2 scopeObserver, Runnable runnable) {
        kind = 14;
        owner = scopeObserver;
        payload = runnable;
    }

    public AutoUploadTask(io.sentry.cache.g_2 scopeObserver, String str) {
        kind = 13;
        owner = scopeObserver;
        payload = str;
    }

    public AutoUploadTask(io.sentry.cache.g_2 expectedCases, Collection collection) {
        kind = 11;
        owner = expectedCases;
        payload = collection;
    }

    /**
     * Send failures surface only through the options' logger, as run() shows for kind 7.
     */
    public AutoUploadTask(CachedEventSender transport, SentryAndroidOptions options) {
        kind = 7;
        owner = transport;
        payload = options;
    }

    public AutoUploadTask(TraceSpan client, TraceDate event) {
        kind = 2;
        owner = client;
        payload = event;
    }

    public AutoUploadTask(EventHub scope, SentryOptions options) {
        kind = 3;
        owner = scope;
        payload = options;
    }
}
