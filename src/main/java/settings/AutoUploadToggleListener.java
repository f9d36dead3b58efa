/*
 * Reacts to the auto-upload checkbox. Each change is logged as a settings event and saved as a
 * preference before the upload service is touched. Turning it on opens a folder picker, and the
 * chosen folder is saved, shown in the status text and then followed by binding the service.
 * Turning it off unbinds the service. Failures while getting or using the service connection are
 * only logged.
 */
package settings;

import android.app.Activity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import analytics.Analytics;
import app.api.model.FolderInfo;
import app.session.AppConfig;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadService;
import menu.MenuSelectListener;
import tracking.AnalyticsListener;

public final class AutoUploadToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;
    public final Activity activity;
    public final CheckBox checkBox;
    public final TextView statusText;

    public AutoUploadToggleListener(
            SettingsFragment fragment,
            Activity activity,
            TextView statusText,
            CheckBox checkBox
    ) {
        this.fragment = fragment;
        this.activity = activity;
        this.statusText = statusText;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Analytics tracker = Analytics.getInstance();
        AnalyticsListener.Params params = new AnalyticsListener.Params();
        params.put("auto_upload", isChecked ? "on" : "off");
        tracker.logEvent(activity, "settings_changed", params);
        // The preference is written before the try block, so it keeps the new value even if
        // getting, binding or unbinding the service below throws.
        PrefsUtils.putBoolean(activity, "Gallator_autoUpload", isChecked);
        try {
            // The connection is obtained once per toggle and captured by the picker callback, so
            // the later bind uses this same object.
            AutoUploadService.AutoUploadConnection connector = AutoUploadService.AutoUploadConnection.fromContext(activity);
            if (isChecked) {
                FolderInfo folder = AppConfig.getAutoUploadFolder(activity);
                // The current folder id, or null when none is configured, preselects the picker.
                // The picked folder is stored and shown, then the service is bound; dismissing the
                // picker unchecks the box again.
                MyFilesFragment.showSelectFolderDialog(fragment.getActivity(), folder == null ? null : folder.slug,
                        selected -> {
                            AutoUploadProvider.saveUploadFolder(activity, selected);
                            statusText.setText(selected.name);
                            connector.bind(activity);
                        }, new MenuSelectListener(checkBox));
            } else {
                // Unchecking unbinds at once without asking, and the saved upload folder is left
                // unchanged.
                connector.unbind(activity);
            }
        } catch (Exception e) {
            Log.e("FileShareAPP", "Failed to bind/unbind auto upload service", e);
        }
    }
}
