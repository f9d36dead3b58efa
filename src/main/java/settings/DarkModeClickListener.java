/*
 * Applies a dark mode choice from a dialog button. The forced flag is saved, then the app-wide
 * night mode is set to always dark (2) when forced, or to follow the system (-1) otherwise.
 */
package settings;

import android.content.Context;
import android.content.DialogInterface;

import cz.gallator.app.utils.prefs.PrefsUtils;
import androidx.appcompat.app.AppCompatDelegate;

public final class DarkModeClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final boolean forceDark;

    public DarkModeClickListener(SettingsFragment fragment, boolean forceDark) {
        this.fragment = fragment;
        this.forceDark = forceDark;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = fragment.getContext();
        PrefsUtils.putBoolean(context, "Gallator_darkModeForced", forceDark);
        AppCompatDelegate.setDefaultNightMode(forceDark ? 2 : -1);
    }
}
