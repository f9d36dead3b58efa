/*
 * Only a non-null, non-empty id map is sent on: it is wrapped with the forced flag in a MapEvent2,
 * put in a MessageWrapper and passed to the Dispatcher singleton. The name-keyed copy is built
 * afterwards, whether or not anything was sent.
 */
package app.analytics;

import android.util.Base64;

import com.flurry.sdk.g_2;
import com.flurry.sdk.p_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Forwards the device ids and builds a copy keyed by id name,
 * with the installation id as upper-case hex.
 */
public final class AndroidIdHandler implements FrameListener {

    @Override
    public void handle(Object frame) {
        DeviceIdEvent event = (DeviceIdEvent) frame;
        boolean forced = event.forced;
        Map<g_2, String> data = event.ids;

        if ((data != null) && (data.size() != 0)) {
            MapEvent2 e = new MapEvent2(
                    data,
                    forced
            );

            MessageWrapper m =
                    new MessageWrapper(e, 20);

            Dispatcher.getInstance().dispatch(m);
        }

        // A null id map becomes an empty one, so the loop below then produces an empty result.
        Map<g_2, String> raw = (event.ids != null) ? event.ids : new HashMap<g_2, String>();
        Map<String, String> mapped = new HashMap<>();
        for (Map.Entry<g_2, String> entry : raw.entrySet()) {
            if ( entry.getKey().equals(g_2.AndroidInstallationId) ) {
                // Example: a value that decodes to bytes 0x1F, 0xA0 becomes "1fa0" in the loop and
                // "1FA0" after upper-casing.
                byte[] bytes = Base64.decode(entry.getValue(), Base64.NO_WRAP);
                char[] hexArray = "0123456789abcdef".toCharArray();
                char[] hexChars = new char[bytes.length * 2];
                for ( int j = 0; j < bytes.length; j++ ) {
                    // The high nibble goes first and then the low nibble, so each byte fills
                    // exactly two characters, at 2j and 2j+1.
                    hexChars[j * 2] = hexArray[(byte) ((bytes[j] & 0xF0) >> 4)];
                    hexChars[j * 2 + 1] = hexArray[(byte) (bytes[j] & 0x0F)];
                }

                String hexString = new String(hexChars);
                String finalized = hexString.toUpperCase(Locale.getDefault());
                mapped.put(entry.getKey().name(), finalized);
            }
            else {
                mapped.put(entry.getKey().name(), entry.getValue());
            }
        }

        int level = p_2.a;
        Objects.toString(event.ids);
    }
}
