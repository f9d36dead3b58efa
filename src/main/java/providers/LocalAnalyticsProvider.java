package providers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.log.Logger;
import tracking.AnalyticsListener;

/**
 * Keeps analytics on the device: writes each screen and event to the log and counts events per
 * name in private preferences.
 */
public class LocalAnalyticsProvider implements AnalyticsListener {
    public final SharedPreferences counters;

    public LocalAnalyticsProvider(Context context) {
        this.counters = context.getSharedPreferences("local_analytics", Context.MODE_PRIVATE);
    }

    @Override
    public void onScreen(Context context, String screenName) {
        Logger.logInfo("Analytics", "screen " + screenName);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, String> params) {
        Logger.logInfo("Analytics", "event " + eventName + (params == null ? "" : " " + params));
        counters.edit().putInt(eventName, counters.getInt(eventName, 0) + 1).apply();
    }
}
