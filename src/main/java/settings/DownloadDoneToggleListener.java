/*
 * Logs and stores the download-finished notification setting, then mirrors the new state onto the
 * fragment's sound checkbox.
 */
package settings;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import analytics.Analytics;
import cz.gallator.app.utils.prefs.PrefsUtils;
import tracking.AnalyticsListener;

public final class DownloadDoneToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;
    public final Activity activity;

    public DownloadDoneToggleListener(SettingsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Analytics tracker = Analytics.getInstance();
        AnalyticsListener.Params params = new AnalyticsListener.Params();
        params.put("download_done", isChecked ? "on" : "off");
        tracker.logEvent(activity, "settings_changed", params);
        PrefsUtils.putBoolean(activity, "GallatorNotificationOnFileDownloaded", isChecked);
        // The dependent option is only available while this notification is on.
        CheckBox dependentCheckBox = fragment.soundCheckBox;
        // A null sound checkbox is skipped, so the setting is still logged and saved without it.
        // Only the box's enabled state changes; its checked value and its own preference stay as
        // they were.
        if (dependentCheckBox != null) {
            dependentCheckBox.setEnabled(isChecked);
        }
    }
}
