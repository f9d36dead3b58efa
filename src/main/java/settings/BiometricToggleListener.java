/*
 * Handles the biometric lock checkbox. It logs the change, stores the flag and, when enabling,
 * sends the user to enrol a biometric if none is enrolled. On API level 30 and up the system
 * enrolment screen is launched directly. Below that, a yes/no dialog asks first, and its positive
 * button opens the security settings. Both launches use the same request code, so the host
 * activity's result handling sees one code for either path.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.activity.ComponentActivity;
import androidx.biometric.DismissClickListener;
import androidx.biometric.AppLock;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.ui.DialogUtils;
import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.Preferences;
import cz.gallator.app.utils.prefs.PrefsProvider;
import app.log.Logger;
import tracking.AnalyticsListener;

public final class BiometricToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;
    public final Activity activity;
    public final AppLock biometricManager;

    public BiometricToggleListener(SettingsFragment fragment, Activity activity, AppLock biometricManager) {
        this.fragment = fragment;
        this.activity = activity;
        this.biometricManager = biometricManager;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Analytics tracker = Analytics.getInstance();
        AnalyticsListener.Params params = new AnalyticsListener.Params();
        params.put("biometric_auth", isChecked ? "on" : "off");
        tracker.logEvent(activity, "settings_changed", params);
        FragmentActivity fragmentActivity = fragment.getActivity();
        // Without an attached activity the flag is not saved, and the enrolment step below is
        // skipped as well.
        if (fragmentActivity != null) {
            Preferences.Editor editor = PrefsProvider.getPreferences(fragmentActivity).edit();
            editor.putBoolean("biometric_enabled", isChecked);
            editor.commit();
        }
        if (isChecked && fragmentActivity != null) {
            try {
                ComponentActivity hostActivity = fragment.getActivity();
                // Only the none-enrolled result leads to a prompt. Any other canAuthenticate
                // result, including success, leaves the saved flag on with no further action.
                if (hostActivity != null && biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        hostActivity.startActivityForResult(new Intent("android.settings.BIOMETRIC_ENROLL")
                                .putExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", 32783), 302);
                    } else {
                        DialogUtils.showYesNoRes(hostActivity, R.string.biometric_enroll_hint, DismissClickListener.n,
                                (dialog, which) -> hostActivity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 302));
                    }
                }
            } catch (Exception e) {
                // Any exception while checking or launching is logged and reported in a message
                // dialog, while the preference stays as already saved.
                Logger.logException(e);
                DialogUtils.showMessageRes(fragment.getContext(), R.string.biometric_auth_error, null);
            }
        }
    }
}
