/*
 * Bottom sheet for choosing an upload source. showUploadSelector builds the sheet from the
 * caller's actions and wraps the caller's listener. Three built-in tags open either the
 * content-picker proxy activity or the take-photo proxy activity through launchers registered when
 * the fragment is constructed. Their results return through PickerResultListener to
 * listener.onFilesSelected. When the wifi-only setting is on and wifi is not connected, a message
 * is shown instead of launching.
 */
package app.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;
import app.bottomsheet.ActionSheetFragment;

import app.session.AppConfig;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.TakePhotoProxyActivity;
import cz.gallator.app.v3.upload.UploadGetContentProxyActivity;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UploadSourceDialog extends ActionSheetFragment {
    public static final int ACTIVITY_REQUEST_CODE = 0;
    /**
     * Registered as field initializers, i.e. while the fragment is being constructed, which
     * AndroidX requires: registerForActivityResult must be called before the fragment is created.
     */
    public final ActivityResultLauncher<Intent> getContentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickerResultListener(this, 0));
    public final ActivityResultLauncher<Intent> takePhotoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickerResultListener(this, 1));
    /**
     * Set by the caller; PickerResultListener reads it at result time, and while it is null picked
     * files are dropped.
     */
    public UploadSelectionListener listener;

    public interface UploadSelectionListener {

        void onFilesSelected(ArrayList<Uri> uri);
    }

    public void showUploadSelector(
            FragmentActivity context,
            List<ActionItem> actions,
            ActionAdapter.ActionItemListener actionItemListener
    ) {
        ActionAdapter.ActionItemListener listener = new ActionAdapter.ActionItemListener() {
            @Override
            public void onItemClick(ActionAdapter adapter, int position, ActionItem action, View view) {
                // Tags are compared with boxed string-resource ids via tag.equals, so every action
                // needs a non-null tag or the click throws NullPointerException.
                final Object tag = action.tag;
                Context context = getContext();

                // The wifi check runs before any built-in action, so with wifi-only on and no wifi
                // neither proxy activity is launched.
                if (AppConfig.isDownloadOnlyViaWifi(context) && !FileSizeFormatter.isWifiConnected(context)) {
                    DialogUtils.showMessageRes(context, R.string.downloads_uploads_enabled_only_via_wifi, null);
                } else {
                    // Handle custom action items
                    if (tag.equals(R.string.browse_files) ||
                            tag.equals(R.string.upload_photos_and_videos)) {
                        UploadSourceDialog.launchGetContent(UploadSourceDialog.this);
                        return;
                    }
                    if (tag.equals(R.string.take_photo)) {
                        UploadSourceDialog.launchTakePhoto(UploadSourceDialog.this);
                        return;
                    }
                }
                // Reached for tags that are not built in, and also after the wifi message, so the
                // caller's listener sees blocked built-in clicks too.
                if (actionItemListener != null) {
                    actionItemListener.onItemClick(adapter, position, action, view);
                }
            }

            @Override
            public boolean isSelected(int index, ActionItem actionItem, View view) {
                // Without a caller listener, nothing is shown as selected.
                return actionItemListener != null && actionItemListener.isSelected(index, actionItem, view);
            }
        };

        // The sheet content must be built before show() attaches the fragment under the
        // "upload_selector" tag.
        contentView = popupStyle.buildSheet(context, actions, R.string.upload_files, null, listener);
        show(context.getSupportFragmentManager(), "upload_selector");
    }

    /**
     * Launch failures are logged and swallowed. The dialog stays open, since only the result
     * callback dismisses it.
     */
    public static void launchGetContent(UploadSourceDialog owner) {
        try {
            Intent intent = new Intent(owner.getContext(), UploadGetContentProxyActivity.class);
            owner.getContentLauncher.launch(intent);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private static void launchTakePhoto(UploadSourceDialog owner) {
        try {
            Intent intent = new Intent(owner.getContext(), TakePhotoProxyActivity.class);
            owner.takePhotoLauncher.launch(intent);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

}
