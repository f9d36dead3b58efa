/*
 * Handles the keyboard Done action on the two server URL fields. The text is given a trailing
 * slash, and a confirmation dialog warns that the change logs the user out. A PresetClickListener
 * applies the change if the user confirms.
 */
package devsettings;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.biometric.DismissClickListener;
import androidx.fragment.app.FragmentActivity;

import app.filelist.BaseGallatorFragment;
import app.ui.DialogUtils;

public final class SettingEditorActionListener implements TextView.OnEditorActionListener {
    public final FragmentActivity activity;
    public final BaseGallatorFragment fragment;
    public final int kind;
    public final DevSettingsView view;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Kind 0 is the web URL field and maps to PresetClickListener kind 1; any other kind is
        // the API URL field and maps to kind 0.
        switch (kind) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String url = view.withTrailingSlash(view.serverUrlEdit.getText().toString());
                    DialogUtils.showYesNo(activity, "Opravdu chcete změnit adresu na: " + url + "?\nZměna způsobí odhlášení uživatele.", DismissClickListener.G, new PresetClickListener(view, activity, url, fragment, 1));
                    // Returning true consumes the Done action; any other action falls through to
                    // false, so the default editor handling still runs.
                    return true;
                }
                break;
            default:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String url = view.withTrailingSlash(view.apiServerUrlEdit.getText().toString());
                    DialogUtils.showYesNo(activity, "Opravdu chcete změnit adresu API serveru na: " + url + "?\nZměna způsobí odhlášení uživatele.", DismissClickListener.F, new PresetClickListener(view, activity, url, fragment, 0));
                    return true;
                }
                break;
        }
        return false;
    }

    public SettingEditorActionListener(DevSettingsView view, FragmentActivity activity, BaseGallatorFragment fragment, int kind) {
        this.kind = kind;
        this.view = view;
        this.activity = activity;
        this.fragment = fragment;
    }
}
