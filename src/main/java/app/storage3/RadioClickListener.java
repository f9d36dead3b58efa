/*
 * Click handler for the storage-selection options, chosen by an action code. Code 0 checks whether
 * the current download path can be written. It requests a storage permission when one is needed.
 * Otherwise, if the path is not writable and no persisted URI covers it, it offers a dialog that
 * opens a tree picker. Any other code opens the file chooser at the current path.
 */
package app.storage3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.gallator.app.R;
import cz.gallator.app.v3.filechooser.FileChooserActivity;
import cz.gallator.app.v3.storage.v2.SelectStorageView;

import app.storage.StorageUtils;
import app.ui.DialogUtils;

public final class RadioClickListener implements View.OnClickListener {
    public final int action;
    public final SelectStorageView storageView;

    public RadioClickListener(final SelectStorageView storageView, int action) {
        this.action = action;
        this.storageView = storageView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                Context context = storageView.getContext();
                // When the path is null, the click does nothing.
                Uri externalUri = storageView.getActualDownloadPath();

                if (externalUri != null) {
                    String actualPath = externalUri.getPath();
                    if (context != null) {
                        try {
                            Activity activity = (Activity) context;
                            // A permission intent takes priority; the write check and the
                            // persisted-URI check run only when no permission is needed.
                            Intent permissionIntent = StorageUtils.getPermissionIntent(context, actualPath);
                            if (permissionIntent != null) {
                                // Results arrive in the activity under request codes 236, 238 and
                                // 146, which its result handling must tell apart.
                                activity.startActivityForResult(permissionIntent, 236);
                            } else if (!StorageUtils.canWriteFile(actualPath)) {
                                // An existing persisted grant for the path means access is already
                                // available, so no dialog is shown.
                                if (StorageUtils.findPersistedUriFor(context, actualPath) != null) {
                                    return;
                                }

                                Intent openTreeIntent = StorageUtils.createOpenTreeIntent();
                                if (openTreeIntent != null) {
                                    // The tree picker is started from the dialog callback, not
                                    // immediately.
                                    DialogUtils.showYesNoRes(context, R.string.android_5_0_sdcard_protected, null, (dialog, which) -> activity.startActivityForResult(openTreeIntent, 238));
                                }
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return;
            default:
                Context ctx = storageView.getContext();
                // A context that is not an Activity skips the chooser, because startFileChooser
                // takes an Activity.
                if (ctx instanceof Activity) {
                    Uri actualStorage = storageView.getActualDownloadPath();
                    FileChooserActivity.startFileChooser((Activity) ctx, actualStorage, 1, false, true, false, 146);
                }
                break;
        }
    }
}
