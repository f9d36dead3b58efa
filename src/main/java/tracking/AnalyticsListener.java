package tracking;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics back end; Analytics hands every screen and event to each registered listener.
 */
public interface AnalyticsListener {

    /** Event parameters, name to value. */
    class EventParams extends HashMap<String, String> {
        public void putBoolean(String key, boolean value) {
            put(key, String.valueOf(value));
        }
    }

    /** The same parameters under the name some callers use. */
    class Params extends EventParams {
    }

    void onScreen(Context context, String screenName);

    void onEvent(Context context, String eventName, Map<String, String> params);

    default void trackScreen(Context context, String screenName) {
        onScreen(context, screenName);
    }
}
