/*
 * Returns a device id that is computed once per process and cached in a static field. It is read
 * from the "did" shared preferences, or else derived from ANDROID_ID, or from a random UUID when
 * ANDROID_ID is unusable, and then stored there.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider {

    public static String deviceId;

    public static String getDeviceId(final Context context) {
        if (deviceId == null) {
            // Without a context nothing is read or stored, so this random id lives only in the
            // cached field and changes on the next process start.
            if (context == null) {
                deviceId = UUID.randomUUID().toString();
            } else {
                final SharedPreferences prefs = context.getSharedPreferences("did", 0);
                deviceId = prefs.getString("did", null);
                if (deviceId == null) {

                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // a missing, known broken, zero-only or malformed ANDROID_ID is replaced by a random id
                    boolean assignNew = TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                            || (TextUtils.isEmpty(androidId) || TextUtils.isEmpty(androidId.replace('0', ' ')
                            .replace('-', ' ').trim())) || androidId.length() != 16;
                    // An id that passes every check is kept only if it is exactly 16 characters
                    // and contains something other than zeros and dashes.
                    deviceId = assignNew ? UUID.randomUUID().toString() : androidId;
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("did", deviceId);
                    // commit writes synchronously, so the id is persisted before the method
                    // returns.
                    editor.commit();
                }
            }
        }
        return deviceId;
    }
}
