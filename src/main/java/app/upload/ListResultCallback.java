/*
 * Takes the URIs picked for upload and resets the UploadFragment before starting a new upload
 * session. It refuses while earlier uploads are pending. It then clears uploadItems and asks the
 * fragment's UploadServiceClient for a session, passing an UploadSessionListener that carries the
 * URIs. The constructor's kind argument is not stored.
 */
package app.upload;

import android.net.Uri;

import androidx.biometric.DismissClickListener;

import cz.gallator.app.R;

import app.ui.DialogUtils;

import java.util.ArrayList;

public final class ListResultCallback implements UploadContainerView.SaveCallback, UploadSourceDialog.UploadSelectionListener {
    public final UploadFragment fragment;

    public ListResultCallback(UploadFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onFilesSelected(ArrayList<Uri> uris) {
        UploadFragment uploadFragment = this.fragment;

            uploadFragment.emptyStateView.setVisibility(8);

            if (uploadFragment.hasPendingUploads) {
                DialogUtils.showMessageResSafe(uploadFragment.getActivity(), R.string.upload_wait_until_first_upload_completes, DismissClickListener.P);
                return;
            }

            // Unless an auto-folder flow is pending, every row after the first three in
            // itemContainer is removed and the batch list is reloaded. For example, with 5
            // children the views at indices 3 and 4 are removed.
            if (!uploadFragment.autoFolderPending) {
                int cnt = uploadFragment.itemContainer.getChildCount();
                if (cnt > 3) {
                    uploadFragment.itemContainer.removeViews(3, cnt - 3);
                }

                uploadFragment.pendingUploadsView.expandableContainer.removeAllViews();
                uploadFragment.loadBatchList(true);
            }

            uploadFragment.autoFolderPending = false;

            uploadFragment.uploadItems.clear();
            UploadServiceClient uploads = uploadFragment.uploadManager;

            if (uploads != null) {
                UploadCallbacks sessionListener = new UploadSessionListener(uploadFragment, uris);
                uploads.sendStatusRequest(uploadFragment.getActivity(), sessionListener, null);
            }

        }
}
