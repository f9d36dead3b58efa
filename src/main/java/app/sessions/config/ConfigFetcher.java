package app.sessions.config;

import ce.d_2;
import je.p_2;
import java.util.Map;
import org.json.JSONObject;
import zd.h_2;

/**
 * Fetches configuration data and hands the resulting JSON or an error message to the given callbacks.
 */
public interface ConfigFetcher {

    /**
     * Runs as a suspending call: the result object is returned and the continuation is passed
     * last, so implementations may resume it later instead of returning at once.
     */
    public Object fetchConfigs(
            Map<String, String> headers,
            p_2<? super JSONObject, ? super d_2<? super h_2>, ? extends Object> onSuccess,
            p_2<? super String, ? super d_2<? super h_2>, ? extends Object> onError,
            d_2<? super h_2> continuation);
}
