package app.filedetail;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adapters.ListenerAdapter;

import analytics.Analytics;

import api.ContextApi;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import app.fileops.DeleteFilesTask;
import app.fileops.FileDeleteCallback;
import app.fileops.MoveFilesTask;
import app.fileops.RenameFileDialogTask;

import flags.RequestFlags;

import java.util.Collections;

import app.api.model.FileListItem;

/**
 * One listener class serves every file detail button; the action code given at construction picks
 * the behaviour.
 */
public final class FileDetailClickListener implements View.OnClickListener {
    public final int action;
    public final FileDetailFragment fragment;

    @Override
    public final void onClick(View view) {
        FileDetailFragment fileDetailFragment = this.fragment;
        switch (this.action) {
            case 0:
                // Moving left stops at page 0 instead of passing a negative index to the pager.
                int currentItem = fileDetailFragment.thumbsPager.getCurrentItem() - 1;
                if (currentItem < 0) {
                    return;
                }
                fileDetailFragment.thumbsPager.setCurrentItem(currentItem);
                return;
            case 1:
                int currentItem2 = fileDetailFragment.thumbsPager.getCurrentItem() + 1;
                // Moving right stops one page short of what c() returns, so with c() of 5 the last
                // page reached is 3.
                if (currentItem2 >= fileDetailFragment.thumbsAdapter.c() - 1) {
                    return;
                }
                fileDetailFragment.thumbsPager.setCurrentItem(currentItem2);
                return;
            case 2:
                FileListItem openItem = fileDetailFragment.fileInfo;
                if (openItem != null) {
                    openItem.open(fileDetailFragment.I());
                    return;
                }
                return;
            case 3:
                FileListItem freeItem = fileDetailFragment.fileInfo;
                if (freeItem != null) {
                    // Free and paid downloads differ only in the DownloadType passed; the fragment
                    // receives the path-selector result.
                    freeItem.downloadWithPathSelector(fileDetailFragment.I(), DownloadRequest.DownloadType.Free, fileDetailFragment);
                    return;
                }
                return;
            case 4:
                FileListItem paidItem = fileDetailFragment.fileInfo;
                if (paidItem != null) {
                    paidItem.downloadWithPathSelector(fileDetailFragment.I(), DownloadRequest.DownloadType.Paid, fileDetailFragment);
                    return;
                }
                return;
            case 5:
                RenameFileDialogTask fileDialogTask = new RenameFileDialogTask(fileDetailFragment, fileDetailFragment.fileInfo, new ListenerAdapter(fileDetailFragment));
                fileDialogTask.show();
                Analytics.getInstance().logAction(fileDetailFragment.K(), "rename");
                return;
            case 6:
                int moveFlags = FileDetailFragment.DEFAULT_FLAGS;
                FileListItem info = fileDetailFragment.fileInfo;
                // The file's current folder is passed as the starting folder for the picker.
                MoveFilesTask moveFragment = new MoveFilesTask(fileDetailFragment.I(), info.folderSlug, Collections.singletonList(info), RequestFlags.MOVE);
                MyFilesFragment.pickFolder((FragmentActivity) moveFragment.getActivity(), moveFragment.targetSlug, new ListenerAdapter(moveFragment), null);
                Analytics.getInstance().logAction(fileDetailFragment.K(), "move");
                return;
            // Every action code other than 0 to 6 deletes the file at once, with no confirmation
            // step here.
            default:
                int deleteFlags = FileDetailFragment.DEFAULT_FLAGS;
                DeleteFilesTask filesTask = new DeleteFilesTask(fileDetailFragment.I(), Collections.singletonList(fileDetailFragment.fileInfo), RequestFlags.DELETE);
                ContextApi.fromContext(filesTask.getActivity()).filesApi.deleteFiles(filesTask.files, new FileDeleteCallback(filesTask));
                Analytics.getInstance().logAction(fileDetailFragment.K(), "delete");
                return;
        }
    }

    public FileDetailClickListener(FileDetailFragment fileDetailFragment, int i) {
        this.action = i;
        switch (i) {
            default:
                this.fragment = fileDetailFragment;
                return;
        }
    }
}
