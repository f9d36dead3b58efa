/*
 * Forwards screens and events to Flurry. The constructor builds the agent once, with its own
 * logging and crash capture turned off. Screens become prefixed events, and events carry
 * parameters only when a map is given.
 */
package providers;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import app.log.Logger;
import tracking.AnalyticsListener;

/**
 * Sends screens and events to Flurry under the configured API key.
 */
public class ConfiguredAnalyticsProvider implements AnalyticsListener {
    public final String apiKey;

    public ConfiguredAnalyticsProvider(Context context, String apiKey) {
        this.apiKey = apiKey;
        // A failed setup is logged and swallowed, so the provider is still constructed.
        try {
            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .withCaptureUncaughtExceptions(false)
                    .build(context, apiKey);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onScreen(Context context, String screenName) {
        // For example, the screen "home" is logged as the event "screen_home".
        FlurryAgent.logEvent("screen_" + screenName);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, String> params) {
        if (params == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, params);
        }
    }
}
