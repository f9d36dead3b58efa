/*
 * Handles the file detail screen's clicks by an integer action code. Codes 0 and 1 page the
 * thumbnail pager left and right, 2 opens the file, and 3 and 4 start a free or paid download
 * through a path picker. Code 5 renames, 6 moves, and any other code deletes. The fragment
 * supplies all state: its pager, adapter, title view and current file. The move and delete tasks
 * get a callback from closeDetail, so the detail is popped when they report a result.
 */
package app.filedetail;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adapter.ListenerAdapter;

import analytics.Analytics;

import api.ContextApi;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import app.fileops.ActivityTask;
import app.fileops.DeleteFilesTask;
import app.fileops.FileDeleteCallback;
import app.fileops.MoveFilesTask;
import app.fileops.RenameFileDialogTask;

import java.util.Collections;

import app.api.model.FileListItem;

public final class FileDetailClickListener implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick; it is fixed at construction.
     */
    public final int action;
    public final FileDetailFragment fragment;

    @Override
    public final void onClick(View view) {
        FileDetailFragment fileDetailFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Moving left stops at the first page: from page 0 the target is -1, so nothing
                // happens.
                int currentItem = fileDetailFragment.thumbsPager.getCurrentItem() - 1;
                if (currentItem < 0) {
                    return;
                }
                fileDetailFragment.thumbsPager.setCurrentItem(currentItem);
                return;
            case 1:
                int currentItem2 = fileDetailFragment.thumbsPager.getCurrentItem() + 1;
                // Moving right stops at the last page.
                if (currentItem2 >= fileDetailFragment.thumbsAdapter.getCount()) {
                    return;
                }
                fileDetailFragment.thumbsPager.setCurrentItem(currentItem2);
                return;
            case 2:
                FileListItem openItem = fileDetailFragment.fileInfo;
                // Cases 2 to 4 do nothing while the fragment has no file loaded.
                if (openItem != null) {
                    openItem.open(fileDetailFragment.getActivity());
                    return;
                }
                return;
            case 3:
                FileListItem freeItem = fileDetailFragment.fileInfo;
                if (freeItem != null) {
                    // Cases 3 and 4 differ only in the download type passed: Free here, Paid in
                    // case 4.
                    freeItem.downloadWithPathSelector(fileDetailFragment.getActivity(), DownloadRequest.DownloadType.Free, fileDetailFragment);
                    return;
                }
                return;
            case 4:
                FileListItem paidItem = fileDetailFragment.fileInfo;
                if (paidItem != null) {
                    paidItem.downloadWithPathSelector(fileDetailFragment.getActivity(), DownloadRequest.DownloadType.Paid, fileDetailFragment);
                    return;
                }
                return;
            case 5:
                // The rename dialog's callback writes the new name into the title view, so the
                // header follows the rename without a reload.
                RenameFileDialogTask fileDialogTask = new RenameFileDialogTask(fileDetailFragment, fileDetailFragment.fileInfo, renamed -> fileDetailFragment.titleView.setText(renamed.name));
                fileDialogTask.showDialog();
                Analytics.getInstance().logAction(fileDetailFragment.getContext(), "rename");
                return;
            case 6:
                int moveFlags = FileDetailFragment.DEFAULT_FLAGS;
                FileListItem info = fileDetailFragment.fileInfo;
                // The move task starts from the file's current folder slug and works on a
                // one-element list. The folder picker opens with the task's target slug and
                // reports the choice through a ListenerAdapter wrapped around the task.
                MoveFilesTask moveFragment = new MoveFilesTask(fileDetailFragment.getActivity(), info.folderSlug, Collections.singletonList(info), closeDetail(fileDetailFragment));
                MyFilesFragment.showSelectFolderDialog((FragmentActivity) moveFragment.getActivity(), moveFragment.targetSlug, new ListenerAdapter(moveFragment), null);
                Analytics.getInstance().logAction(fileDetailFragment.getContext(), "move");
                return;
            default:
                int deleteFlags = FileDetailFragment.DEFAULT_FLAGS;
                // Any code outside 0 to 6 deletes. The one-file list goes straight to the file
                // API's deleteItems, and FileDeleteCallback carries the response back to the task.
                DeleteFilesTask filesTask = new DeleteFilesTask(fileDetailFragment.getActivity(), Collections.singletonList(fileDetailFragment.fileInfo), closeDetail(fileDetailFragment));
                ContextApi.fromContext(filesTask.getActivity()).fileApi.deleteItems(filesTask.files, new FileDeleteCallback(filesTask));
                Analytics.getInstance().logAction(fileDetailFragment.getContext(), "delete");
                return;
        }
    }

    /** After a move or delete the file is no longer where the detail was opened, so the detail is closed. */
    public static <T> ActivityTask.ResultCallback<T> closeDetail(final FileDetailFragment fileDetailFragment) {
        return result -> {
            // The callback can arrive after the fragment has been removed. Calling
            // getParentFragmentManager on a fragment that is no longer attached throws, so the pop
            // only happens while it is still added.
            if (fileDetailFragment.isAdded()) {
                fileDetailFragment.getParentFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Stores the action code and the fragment that every branch reads.
     */
    public FileDetailClickListener(FileDetailFragment fileDetailFragment, int i) {
        this.action = i;
        switch (i) {
            default:
                this.fragment = fileDetailFragment;
                return;
        }
    }
}
