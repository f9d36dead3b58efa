/*
 * Routes clicks on settings rows, with the action number passed at construction choosing what
 * happens. Depending on the action, it opens fixed web pages, logs the user out, asks to confirm
 * account deletion, opens storage locations, or swaps the hosting activity's content to the trash
 * or messages screen.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.biometric.DismissClickListener;
import androidx.fragment.app.FragmentActivity;

import app.messages.MessagesFragment;
import app.session.AppConfig;
import app.session.ConfirmClickListener;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;
import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.storage.PreferredStoragesActivity;
import cz.gallator.app.web.WebViewActivity;
import history.PreferredStorages;
import trash.TrashFragment;

import java.util.ArrayList;

public final class SettingsClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;
    /**
     * Action numbers: 0, 1 and 5 to 8 open web pages, 2 logs out, 3 asks about deleting the
     * account, 4 opens the support form page, 9 opens storage locations, 10 opens the trash, and
     * any other value opens the messages screen.
     */
    public final int action;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/nastaveni");
                break;
            case 1:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/objednavky-planu");
                break;
            case 2: {
                LoginSessionManager sessionManager = LoginSessionManager.getSessionManager(fragment.getActivity());
                if (sessionManager != null) {
                    // Once logout completes, the callback opens login if needed and finishes the
                    // activity, whatever the outcome. With no session manager the click does
                    // nothing.
                    sessionManager.logout(fragment.getActivity(), new FinishOnDoneCallback(fragment), true);
                }
                break;
            }
            case 3: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // Nothing is deleted here; the yes/no dialog hands the positive answer to the
                    // confirm listener built with the activity.
                    DialogUtils.showYesNoRes(activity, R.string.delete_account_dialog_message, DismissClickListener.D,
                            new ConfirmClickListener(activity, 2));
                }
                break;
            }
            case 4:
                // Unlike the other pages, this one goes through start with two extra flags and an
                // analytics event name.
                WebViewActivity.start(fragment.getActivity(), "https://files.example/kontaktni-formular", true, true,
                        "webview_support_page_viewed");
                break;
            case 5:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/podminky/vseobecne-smluvni-podminky");
                break;
            case 6:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/podminky/pravidla-oznameni");
                break;
            case 7:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/podminky/zasady-ochrany-osobnich-udaju");
                break;
            case 8:
                WebViewActivity.open(fragment.getActivity(), "https://files.example/podminky/zasady-uzivatelskeho-obsahu");
                break;
            case 9: {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    ArrayList<Uri> paths = PreferredStorages.load(activity);

                    // With more than one saved storage location, the list is passed to the picker
                    // activity as a parcelable extra. With zero or one, the configured downloads
                    // directory is opened instead, and nothing happens if it is null.
                    if (paths.size() > 1) {
                        if (paths.size() >= 1) {
                            Intent intent = new Intent(activity, PreferredStoragesActivity.class);
                            intent.putParcelableArrayListExtra("paths", paths);
                            activity.startActivity(intent);
                        }
                    } else {
                        Uri path = AppConfig.getDownloadsDirectory(activity);
                        if (path != null) {
                            FileSizeFormatter.openUri(activity, path);
                        }
                    }
                }
                break;
            }
            case 10: {
                // Both fragment swaps need the app's own fragment activity; when
                // getGallatorActivity returns null the click is ignored.
                GallatorFragmentActivity activity = fragment.getGallatorActivity();
                if (activity != null) {
                    activity.replaceFragment(new TrashFragment());
                }
                break;
            }
            default: {
                GallatorFragmentActivity activity = fragment.getGallatorActivity();
                if (activity != null) {
                    activity.replaceFragment(new MessagesFragment());
                }
                break;
            }
        }
    }
}
