/*
 * Checkbox and switch handler whose kind picks the action. Kind 0 stores the SSL-validation
 * preference and kind 1 the upload-captcha preference, both with target as the activity. Kind 2,
 * set by the fragment constructor, asks for confirmation before switching dark mode.
 */
package devsettings;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.session.AppConfig;
import app.ui.DialogUtils;
import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;

import settings.DarkModeClickListener;
import settings.SettingsFragment;

public final class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                String sslApiServerUrl = AppConfig.apiServerUrl;
                // Saves on every change, including setChecked calls made in code after the
                // listener is attached, such as in applyConfig.
                PrefsUtils.putBoolean((FragmentActivity) target, "Gallator_disableSSLValidationKey", isChecked);
                break;
            case 1:
                String captchaApiServerUrl = AppConfig.apiServerUrl;
                PrefsUtils.putBoolean((FragmentActivity) target, "Gallator_enforceUploadCaptcha", isChecked);
                break;
            default:
                SettingsFragment settingsFragment = (SettingsFragment) target;
                // Only a change made by the user's touch prompts. When the No choice restores the
                // switch through setChecked, the button is not pressed, so no second dialog opens.
                // The Yes choice goes to DarkModeClickListener with the fragment and the new
                // state.
                if (buttonView.isPressed()) {
                    // No puts the switch back.
                    DialogUtils.showYesNoRes(settingsFragment.getContext(), R.string.darkmode_restarts_application, (dialog, which) -> buttonView.setChecked(!isChecked), new DarkModeClickListener(settingsFragment, isChecked));
                }
        }
    }

    public SettingCheckedListener(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    public SettingCheckedListener(SettingsFragment settingsFragment) {
        this.kind = 2;
        this.target = settingsFragment;
    }
}
