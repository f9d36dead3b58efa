/*
 * One listener class serves several settings checkboxes, and the id given at construction chooses
 * which one. Each branch logs a settings-changed event whose single parameter is on or off, then
 * saves the checked state under that setting's preference key.
 */
package settings;

import android.app.Activity;
import android.widget.CompoundButton;

import analytics.Analytics;
import cz.gallator.app.utils.prefs.PrefsUtils;
import tracking.AnalyticsListener;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final Activity activity;
    /**
     * Selects the branch in onCheckedChanged: 0 is download only on Wi-Fi, 1 the
     * free-downloads-exceeded notification, 2 the lost-connection notification, 3 the download
     * sound, and 4 asking for a save location.
     */
    public final int id;

    public SettingToggleListener(Activity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // For example, id 2 with the box checked logs no_network=on and stores true under the
        // connection-lost notification key.
        switch (id) {

            case 4: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("ask_location", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "Gallator_askForPathWhenDownload", isChecked);
                break;
            }

            case 3: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("download_sound", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "GallatorNotificationSoundOnFileDownloaded", isChecked);
                break;
            }

            case 2: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("no_network", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "GallatorNotificationOnConnectionLostKey", isChecked);
                break;
            }

            case 1: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("countdown", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "GallatorNotificationOnFreeDownloadsExceededKey", isChecked);
                break;
            }

            case 0: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("wifi_only", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "Gallator_downloadFileOnlyViaWifi", isChecked);
                break;
            }

            // Any id outside 0 to 4, negative ones included, lands here, so it writes the
            // restore-failed-downloads key rather than throwing.
            default: {
                Analytics tracker = Analytics.getInstance();
                AnalyticsListener.Params params = new AnalyticsListener.Params();
                params.put("restore_downloads", isChecked ? "on" : "off");
                tracker.logEvent(activity, "settings_changed", params);
                PrefsUtils.putBoolean(activity, "Gallator_restoreFailedDownloads", isChecked);
                break;
            }
        }
    }
}
