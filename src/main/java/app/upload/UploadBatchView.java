/*
 * Collapsible row for a past upload batch that loads its files only when expanded. setItem stores
 * the batch's LinkInfo and shows its confirmation date. Expanding hides the save button, shows a
 * skeleton and sends a GET to private/<privateSlug>/file-list. The response adds one
 * UploadedFileRow per entry and then removes the skeleton. setItem must run before the first
 * expand, since the request reads uploadBatch.privateSlug.
 */
package app.upload;

import android.content.Context;
import android.view.View;

import app.api.model.ApiException;
import app.api.model.BatchFileListResponse;
import app.api.model.LinkInfo;
import app.http.BaseRequest;

import api.ContextApi;
import api.DetailCallback;
import api.UploadApi;

import callbacks.ListCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import prefs.DownloadsPreferences;

public class UploadBatchView extends UploadContainerView {

    public LinkInfo uploadBatch;

    public UploadBatchView(Context context) {
        super(context);
    }

    @Override
    public View initViews(Context context) {
        View view = super.initViews(context);
        // Rows start collapsed with the expand button visible; the file rows exist only while
        // expanded.
        expandButton.setVisibility(VISIBLE);
        expandableContainer.setVisibility(GONE);
        expandButton.setOnClickListener(new ContainerClickListener(this, 1));
        return view;
    }

    @Override
    public void onExpandedChanged(boolean visible) {
        // Each expand issues a fresh request; collapsing clears the rows so they are not
        // duplicated next time.
        if (visible) {
            saveButton.setVisibility(GONE);
            skeletonTemplate.setVisibility(VISIBLE);
            getSkeletonView().showSkeleton();
            UploadApi uploadApi = ContextApi.fromContext(getContext()).uploadApi;
            String privateSlug = uploadBatch.privateSlug;
            ListCallback callback = new ListCallback() {
                @Override
                public void onFailure(ApiException apiException) {
                    getSkeletonView().showOriginal();
                    hideSkeletonTemplate();
                }

                @Override
                public void onResult(Object obj) {
                    BatchFileListResponse response = (BatchFileListResponse) obj;
                    Context context = UploadBatchView.this.getContext();
                    // With no context, no rows are added and the skeleton is left as it is.
                    if (context != null) {
                        for (BatchFileListResponse.BatchEntry entry : response.entries) {
                            UploadedFileRow fileRow = new UploadedFileRow(context);
                            fileRow.setItem(entry);
                            expandableContainer.addView(fileRow);
                        }
                        getSkeletonView().showOriginal();
                        hideSkeletonTemplate();
                    }
                }
            };
            BaseRequest request = uploadApi.createRequest("upload_batch_url_v8", new DetailCallback(uploadApi, callback));
            request.method = "GET";
            request.encodeParams = false;
            request.setPath(String.format("private/%s/file-list", privateSlug));
            Map<String, Object> query = new LinkedHashMap<>();
            // Only the first page is requested: offset 0 with limit 50, so a batch of 80 files
            // shows its first 50.
            query.put("offset", 0);
            query.put("limit", 50);
            request.params = query;
            request.executeAsync();
        } else {
            hideSkeletonTemplate();
            expandableContainer.removeAllViews();
        }
    }

    public void setItem(LinkInfo info) {
        uploadBatch = info;
        // Batch rows show the confirmation date and hide both folder views.
        dateView.setText(DownloadsPreferences.formatDate(getContext(), info.confirmedAt));
        folderTitleView.setVisibility(GONE);
        folderNameView.setVisibility(GONE);
    }
}
