/*
 * Handles two toolbar buttons of the file list. Action 0 opens the sheet for uploading and
 * creating folders. Any other value resets the sort order and the file type filter, then reloads
 * the listing.
 */
package app.myfiles;

import android.view.View;

import cz.gallator.app.R;
import cz.gallator.app.v3.myfiles.CreateFolderActionListener;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.view.SearchQueryView;

import api.request.FolderRequest;
import app.bottomsheet.ActionItem;
import app.ui2.ContentTypeHost;
import app.upload.UploadSourceDialog;

import java.util.ArrayList;

public final class MyFilesToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final MyFilesFragment fragment;

    public MyFilesToolbarClickListener(MyFilesFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MyFilesFragment fragment = this.fragment;
                UploadSourceDialog dialog = new UploadSourceDialog();
                dialog.listener = new MyFilesCallbacks(fragment, 4);
                ArrayList<ActionItem> items = new ArrayList<>();
                // In folder-only selection mode the two upload entries are left out, so the sheet
                // offers only folder creation.
                if (!fragment.selectFolderOnly) {
                    items.add(new ActionItem(R.drawable.v3_ic_vector_pictures, R.string.upload_photos_and_videos));
                    items.add(new ActionItem(R.drawable.v3_ic_vector_smartphone, R.string.browse_files));
                }

                items.add(new ActionItem(R.drawable.v3_ic_vector_folder_create, R.string.create_folder));
                dialog.showUploadSelector(fragment.getActivity(), items, new CreateFolderActionListener(fragment));
                // Any active search is cleared once the sheet is shown. The search view can be
                // absent, so it is checked for null first.
                SearchQueryView searchQueryView = fragment.appBarLayout.getSearchQueryView();
                if (searchQueryView != null) {
                    searchQueryView.clearSearch();
                }
                return;
            }
            default: {
                MyFilesFragment fragment = this.fragment;
                // The folder query and the file query are both set back to name order, and the
                // file type filter is removed. This happens before the views are synced, so the
                // reload below runs with the reset values.
                fragment.folderQuery.sortBy = "name";
                FolderRequest fileQuery = fragment.fileQuery;
                fileQuery.sortBy = "name";
                fileQuery.filetype = null;
                ContentTypeHost controller = fragment.controller;
                controller.getSortSpinnerView().selectValue("name");
                controller.getContentTypeFilterView().selectValue(null);
                // Submitting the current search text again reloads the list and keeps the search
                // itself.
                fragment.onQuerySubmitted(fragment.fileQuery.searchQuery);
                return;
            }
        }
    }
}
