/*
 * Shows an about dialog whose message is the about text, a blank line, and the version text read
 * from the settings fragment.
 */
package about;

import android.app.Activity;
import android.view.View;

import app.ui.DialogUtils;

import cz.gallator.app.R;

import settings.SettingsFragment;

/**
 * The "About app" row of the settings: shows the app's name and version in a dialog.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final Activity activity;

    public ViewClickListener(SettingsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Read on each click; without a version view the message ends with the two newlines alone.
        String version = fragment.versionText == null ? "" : fragment.versionText.getText().toString();
        DialogUtils.showMessageDialog(activity, activity.getString(R.string.about_app_title),
                activity.getString(R.string.about_app_text) + "\n\n" + version, null);
    }
}
