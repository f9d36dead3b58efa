/*
 * Handles a click on an upload container by an action code. Code 0 is the save button. It reaches
 * the owning UploadFragment through the container's save callback, drops the rows of tasks in the
 * fragment's inProgressItems set from the pending list, and starts the batch with the fragment's
 * upload link. Any other code toggles whether the container's expandable list is shown.
 */
package app.upload;

import android.view.View;

import cz.gallator.app.v3.upload.UploadPendingContainerView;

import java.util.Set;

public final class ContainerClickListener implements View.OnClickListener {
    public final int action;
    public final UploadContainerView container;

    /**
     * The action code picks the branch in onClick: 0 saves and every other value toggles
     * expansion.
     */
    public ContainerClickListener(UploadContainerView container, int i) {
        this.action = i;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UploadContainerView uploadContainerView = this.container;
                // Without a save callback the click does nothing. UploadFragment sets this
                // callback only on its pending uploads view.
                UploadContainerView.SaveCallback saveCallback = uploadContainerView.onSaveCallback;
                if (saveCallback == null) {
                    return;
                }

                // The callback must be a ListResultCallback, because it is cast to reach the
                // fragment that owns the upload state.
                final UploadFragment uploadFragment = ((ListResultCallback) saveCallback).fragment;

                final UploadPendingContainerView uploadPendingContainerView = uploadFragment.pendingUploadsView;
                final Set<UploadTask> inProgressItems = uploadFragment.inProgressItems;

                // iterate backwards so that removing a row does not skip the next one
                for (int j = uploadPendingContainerView.expandableContainer.getChildCount() - 1; j >= 0; j--) {
                    final View childAt = uploadPendingContainerView.expandableContainer.getChildAt(j);

                    if (childAt instanceof PendingUploadRow) {
                        final PendingUploadRow pendingUploadRow = (PendingUploadRow) childAt;
                        final UploadTask item = pendingUploadRow.getItem();
                        // UploadFragment.onError adds a task to inProgressItems when that task
                        // reports an error, so the rows removed here belong to failed uploads.
                        // Completed rows stay in the list.
                        if (inProgressItems.contains(item)) {
                            uploadPendingContainerView.expandableContainer.removeView(pendingUploadRow);
                        }
                    }
                }
                // startBatchUpload returns at once if a batch was already started or the link is
                // empty, so repeated save clicks confirm at most one batch.
                uploadFragment.startBatchUpload(uploadFragment.uploadLink);
                return;
            default:
                // The list is hidden when it is not VISIBLE (GONE or INVISIBLE), so a hidden list
                // expands and a shown one collapses.
                this.container.setExpanded(this.container.expandableContainer.getVisibility() != View.VISIBLE);
                return;
        }
    }

}
