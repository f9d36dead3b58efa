package util;

import org.json.JSONObject;

public class JsonUtils {
    /** The string under the key, or null when the key is missing or holds JSON null. */
    public static String optNullableString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }
}
