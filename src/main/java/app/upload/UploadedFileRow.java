/*
 * Row for an already uploaded file within an expanded upload batch. setItem stores the batch entry
 * and then calls bindFile. bindFile fills in the thumbnail, name, size and date, wires the
 * context-action menu to this file and opens the file detail on click. When a file changes through
 * the context actions, bindFile runs again with the new file.
 */
package app.upload;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api.model.BatchFileListResponse;
import app.api.model.FileListItem;

import cz.gallator.app.R;
import app.filedetail.FileDetailFragment;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.view.RowContextActionLayout;

import prefs.DownloadsPreferences;

public class UploadedFileRow extends FrameLayout {

    public static final int VIEW_TYPE = 0;
    public BatchFileListResponse.BatchEntry itemData;
    public RowContextActionLayout actionsLayout;
    public GallatorImageViewSkeleton iconView;
    public TextView nameView;
    public TextView descriptionView;

    public UploadedFileRow(Context context) {
        super(context);
        View view = inflate(context, R.layout.v3_fragment_upload_uploaded_row, this);
        iconView = (GallatorImageViewSkeleton) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        descriptionView = (TextView) view.findViewById(R.id.description);
        actionsLayout = (RowContextActionLayout) view.findViewById(R.id.context_actions);
    }

    /**
     * entry must be set before bindFile, which reads the upload date from itemData.
     */
    public void setItem(BatchFileListResponse.BatchEntry entry) {
        itemData = entry;
        bindFile(entry.file);
    }

    public final void bindFile(FileListItem file) {
        iconView.loadImage(file.getThumbnailUrl());
        iconView.applyDefaultStyle();
        nameView.setText(file.name);
        // Shows size and upload date separated by a bullet.
        descriptionView.setText(String.format(
            "%s • %s", file.getFormattedSize(),
            DownloadsPreferences.formatDate(getContext(), itemData.file.getUploadTime())));
        actionsLayout.anchorView = this;
        actionsLayout.actionMenu = file;
        // Re-binds the row with whatever file the context-action layout reports as changed.
        actionsLayout.setOnItemChangedListener(this::bindFile);
        // The click casts the context to HomepageActivityV3, so the row only works inside that
        // activity; anywhere else the click throws ClassCastException.
        setOnClickListener(v -> ((HomepageActivityV3) getContext()).replaceFragment(FileDetailFragment.newInstance(file, null, "upload")));
    }
}
