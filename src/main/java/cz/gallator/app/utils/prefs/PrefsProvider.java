package cz.gallator.app.utils.prefs;

import android.content.Context;

public class PrefsProvider {

    /** The same preferences file that PrefsUtils reads and writes. */
    public static Preferences getPreferences(Context context) {
        return new Preferences(PrefsUtils.prefs(context));
    }
}
