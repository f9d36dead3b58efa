package app.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import actionsheet.ActionAdapter;
import actionsheet.ActionItem;
import actionsheet.ActionSheetDialog;

import app.session.AppConfig;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import contracts.StartForResultContract;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.TakePhotoProxyActivity;
import cz.gallator.app.v3.upload.UploadGetContentProxyActivity;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet offering upload sources; picked files reach the listener through the registered
 * result launchers.
 */
public class UploadSourceDialog extends ActionSheetDialog {
    public static final int ACTIVITY_REQUEST_CODE = 0;
    /**
     * Launchers are registered at construction, as the activity result API requires registration
     * before the dialog starts.
     */
    public final androidx.activity.result.c_2<Intent> getContentLauncher =
            registerForResult(new StartForResultContract(), new PickerResultListener(this, 0));
    public final androidx.activity.result.c_2<Intent> takePhotoLauncher =
            registerForResult(new StartForResultContract(), new PickerResultListener(this, 1));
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
            public void onActionClick(ActionAdapter adapter, int position, ActionItem action, View view) {
                final Object tag = action.tag;
                Context context = getHostContext();

                // With the Wi-Fi-only setting on and no Wi-Fi, every action, including the
                // built-in ones, just shows a message, then still falls through to the outer
                // listener.
                if (AppConfig.isDownloadOnlyViaWifi(context) && !FileSizeFormatter.isWifiConnected(context)) {
                    DialogUtils.showMessageRes(context, R.string.downloads_uploads_enabled_only_via_wifi, null);
                } else {
                    // Handle custom action items
                    if (tag.equals(R.string.browse_files) ||
                            tag.equals(R.string.upload_photos_and_videos)) {
                        UploadSourceDialog.launchGetContent(UploadSourceDialog.this);
                        // Built-in actions return here and never reach the caller's listener.
                        return;
                    }
                    if (tag.equals(R.string.take_photo)) {
                        UploadSourceDialog.launchTakePhoto(UploadSourceDialog.this);
                        return;
                    }
                }
                if (actionItemListener != null) {
                    actionItemListener.onActionClick(adapter, position, action, view);
                }
            }

            @Override
            public boolean onActionLongClick(int index, ActionItem actionItem, View view) {
                return actionItemListener != null && actionItemListener.onActionLongClick(index, actionItem, view);
            }
        };

        contentView = viewFactory.create(context, actions, R.string.upload_files, null, listener);
        showDialog(context.getSupportFragmentManager(), "upload_selector");
    }

    public static void launchGetContent(UploadSourceDialog owner) {
        // Launch failures are logged and swallowed; the dialog stays open with no feedback.
        try {
            Intent intent = new Intent(owner.getHostContext(), UploadGetContentProxyActivity.class);
            owner.getContentLauncher.a(intent, null);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private static void launchTakePhoto(UploadSourceDialog owner) {
        try {
            Intent intent = new Intent(owner.getHostContext(), TakePhotoProxyActivity.class);
            owner.takePhotoLauncher.a(intent, null);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

}
