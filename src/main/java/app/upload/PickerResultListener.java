/*
 * Turns an activity result from one of the dialog's two launchers into a Uri list for the dialog's
 * listener. Both paths dismiss the dialog first, whatever the result. They return without calling
 * anything when the result is cancelled, has no data or yields no Uris. The listener is read from
 * the dialog only when the result arrives, and a null listener drops the selection.
 */
package app.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;

// Result callback of the picker launchers of UploadSourceDialog: kind 0 handles the content
// picker (one or several files), any other kind the camera proxy.
public final class PickerResultListener implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final UploadSourceDialog dialog;

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                int resultCode = result.getResultCode();
                Intent data = result.getData();

                // A cancel, or an OK with no data, only dismisses the dialog.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                ArrayList<Uri> uriList = null;
                Uri dataUri = data.getData();
                ClipData clipData = data.getClipData();
                // A single data Uri wins over ClipData: if both are present, only that one Uri is
                // reported and the clip items are ignored.
                if (dataUri != null) {
                    uriList = new FirstPickedUriList(dataUri);
                } else if (clipData != null) {
                    uriList = new ArrayList<>();
                    for (int i = 0; i < clipData.getItemCount(); i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        // Null clip items are skipped; the value of getUri() is added unchecked.
                        if (item == null) {
                            continue;
                        }
                        uriList.add(item.getUri());
                    }
                }

                // Covers both "no source at all" (null list) and "clip with no items" (empty
                // list).
                if (uriList == null || uriList.size() < 1) {
                    return;
                }

                UploadSourceDialog.UploadSelectionListener listener = dialog.listener;
                if (listener != null) {
                    listener.onFilesSelected(uriList);
                }
                return;
            }
            // The camera path reads only getData(); ClipData is ignored here.
            default: {
                dialog.dismiss();
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Uri dataUri = data.getData();
                        if (dataUri != null) {
                            ArrayList<Uri> uriList = new SingleGetContentUriList(dataUri);
                            if (uriList.size() >= 1) {
                                UploadSourceDialog.UploadSelectionListener listener = dialog.listener;
                                if (listener != null) {
                                    listener.onFilesSelected(uriList);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * kind 0 selects the content-picker handling; any other value selects the camera handling.
     */
    public PickerResultListener(UploadSourceDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
}
