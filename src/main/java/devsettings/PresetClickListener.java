/*
 * Confirmation handler for the developer settings dialogs; kind chooses the action, and target and
 * payload are cast to match it. Kind 0 saves a new API server URL and kind 1 a new web server URL.
 * Each is shown in its field, stored in preferences and followed by a session reload. Kind 2
 * passes a preset to applyConfig. The first constructor takes kind 0 or 1 with a URL, while the
 * second always sets kind 2.
 */
package devsettings;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.session.AppConfig;
import app.filelist.BaseGallatorFragment;
import app.ui.KeyboardUtils;

import cz.gallator.app.utils.prefs.PrefsUtils;

public final class PresetClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final BaseGallatorFragment fragment;
    public final int kind;
    public final Object target, payload;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (kind) {
            case 0:
                String apiUrl = (String) payload;
                // Hides the keyboard before the text is replaced.
                KeyboardUtils.hideKeyboard(activity, ((DevSettingsView)target).apiServerUrlEdit);
                ((DevSettingsView)target).apiServerUrlEdit.setText(apiUrl);
                String serverUrl = AppConfig.apiServerUrl;
                // The preference is written before reloadSession so that the new login uses the
                // new address.
                PrefsUtils.putString(activity, "Gallator_apiServerURLKey", apiUrl);
                ((DevSettingsView)target).reloadSession(fragment);
                EditText editText = ((DevSettingsView)target).apiServerUrlEdit;
                // Afterwards, focus and the cursor are cleared so the field no longer looks like
                // it is being edited.
                if (editText != null) {
                    editText.clearFocus();
                    editText.setCursorVisible(false);
                }
                break;
            case 1:
                String url = (String) payload;
                KeyboardUtils.hideKeyboard(activity, ((DevSettingsView)target).serverUrlEdit);
                ((DevSettingsView)target).serverUrlEdit.setText(url);
                String serverURLKey = AppConfig.apiServerUrl;
                // Same steps as kind 0, but for the web server URL field and its own preference
                // key.
                PrefsUtils.putString(activity, "Gallator_serverURLKey", url);
                ((DevSettingsView)target).reloadSession(fragment);
                editText = ((DevSettingsView)target).serverUrlEdit;
                if (editText != null) {
                    editText.clearFocus();
                    editText.setCursorVisible(false);
                }
                break;
            default:
                ((DevSettingsView.PresetSelectedListener)target).applyConfig((ServerConfig) payload, activity, fragment);
        }
    }

    /**
     * Kind must be 0 or 1 here; any other value would reach the default branch and fail the cast
     * to PresetSelectedListener.
     */
    public PresetClickListener(DevSettingsView settingsView, FragmentActivity activity, String apiUrl, BaseGallatorFragment fragment, int kind) {
        this.kind = kind;
        this.target = settingsView;
        this.activity = activity;
        this.payload = apiUrl;
        this.fragment = fragment;
    }

    public PresetClickListener(DevSettingsView.PresetSelectedListener presetSelectedListener, ServerConfig config, FragmentActivity activity, BaseGallatorFragment fragment) {
        this.kind = 2;
        this.target = presetSelectedListener;
        this.payload = config;
        this.activity = activity;
        this.fragment = fragment;
    }
}
