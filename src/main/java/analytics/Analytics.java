/*
 * Fans each screen view, event or user action out to all registered listeners in turn, catching
 * and logging any exception per listener so one failure does not skip the rest. The shared
 * instance is created lazily, and the track methods only forward to the log methods.
 */
package analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;
import tracking.AnalyticsListener;

/**
 * App-wide analytics hub: screens, events and user actions go to every registered provider; a
 * failing provider is logged and does not stop the others.
 */
public class Analytics {
    private static Analytics instance;

    /**
     * A copy-on-write list, so each loop walks a snapshot and providers added meanwhile do not
     * disturb it.
     */
    public final List<AnalyticsListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so concurrent first calls build a single instance.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void addProvider(AnalyticsListener listener) {
        // Null and already-registered listeners, judged by equals, are ignored, so a provider
        // added twice still gets each call once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void logScreen(Context context, String screenName) {
        for (AnalyticsListener listener : listeners) {
            try {
                listener.onScreen(context, screenName);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void logEvent(Context context, String eventName) {
        logEvent(context, eventName, null);
    }

    public void logEvent(Context context, String eventName, Map<String, String> params) {
        for (AnalyticsListener listener : listeners) {
            try {
                listener.onEvent(context, eventName, params);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /** A user action (rename, move, delete ...) is an "action" event carrying its name. */
    public void logAction(Context context, String action) {
        // For example, logAction(ctx, "rename") sends the event "action" with params
        // {action=rename}.
        AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
        params.put("action", action);
        logEvent(context, "action", params);
    }

    public void trackScreen(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public void trackEvent(Context context, String eventName) {
        logEvent(context, eventName, null);
    }

    public void trackEvent(Context context, String eventName, Map<String, String> params) {
        logEvent(context, eventName, params);
    }

    public void trackAction(Context context, String action) {
        logAction(context, action);
    }
}
