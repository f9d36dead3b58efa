/*
 * Result handler for the second uploadBatch call made after a batch is saved. On success it puts
 * each returned file's first image URL on the pending row with the same slug. On failure it shows
 * an error message.
 */
package app.upload;

import android.content.Context;

import app.api.model.ApiException;
import app.api.model.FileDetails;
import app.ui.DialogUtils;
import callbacks.ResultCallback;
import cz.gallator.app.R;
import util.ResultPair;

import java.util.List;
import java.util.Map;

public class UploadBatchCallback implements ResultCallback {
    public final UploadFragment fragment;

    public UploadBatchCallback(final UploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object resultObject, final int responseCode) {
        // The first element of the pair is not read here. Only the file list in the second element
        // is used.
        final ResultPair resultPair = (ResultPair) resultObject;
        final Map<String, PendingUploadRow> rowViews = this.fragment.pendingUploadsView.getRowViews();

        for (Object item : (List) resultPair.second) {
            final FileDetails fileDetails = (FileDetails) item;
            // The row map is keyed by each task's fileId. A returned file with no matching row is
            // skipped.
            final PendingUploadRow rowView = rowViews.get(fileDetails.slug);
            if (rowView != null) {
                rowView.setThumb(fileDetails.getFirstImageUrl());
            }
        }
    }

    @Override
    public void onFailure(final Object resultObject, final ApiException reason) {
        final Context context = this.fragment.getContext();
        // With no context, for example once the fragment is detached, no message is shown.
        if (context != null) {
            // buildMessage gets the upload_save_failed text as a fallback for the message it
            // builds from the exception.
            DialogUtils.showMessageSafe(context, ApiException.buildMessage(reason, context.getString(R.string.upload_save_failed)), DialogClickListener2.CLOSE_LISTENER);
        }
    }
}
