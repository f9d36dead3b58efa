/*
 * Callback for a path choice on a local files row. It starts a paid download to the chosen path
 * and, if that does not start, remembers the row on the fragment as pending.
 */
package app.downloads.ui2;

import app.api.model.FileListItem;
import cz.gallator.app.v3.downloads.LocalFilesRow;

public class FileItemCallbackImpl implements FileListItem.Listener {
    public final LocalFilesFragment fragment;
    public final LocalFilesRow row;

    public FileItemCallbackImpl(LocalFilesFragment localFilesFragment, LocalFilesRow localFilesRow) {
        this.fragment = localFilesFragment;
        this.row = localFilesRow;
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onPathChosen(String str) {
        if (!this.row.startPaidDownload(str)) {
            this.fragment.pendingRow = this.row;
        }
    }
}
