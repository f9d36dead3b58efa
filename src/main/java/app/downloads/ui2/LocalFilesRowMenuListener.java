package app.downloads.ui2;

import android.app.Activity;
import android.view.View;

import app.api.model.FileListItem;
import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;
import cz.gallator.app.R;
import cz.gallator.app.v3.downloads.LocalFilesRow;

/**
 * The "more" menu of a local file row (ActionClickListener case 8): the item's tag is the title
 * string of the chosen action. The menu closes after the action.
 */
public class LocalFilesRowMenuListener implements ActionAdapter.ActionItemListener {
    public final LocalFilesRow row;

    public LocalFilesRowMenuListener(LocalFilesRow row) {
        this.row = row;
    }

    @Override
    public boolean isSelected(int position, ActionItem item, View clicked) {
        return false;
    }

    @Override
    public void onItemClick(ActionAdapter popup, int position, ActionItem item, View clicked) {
        Activity activity = (Activity) row.getContext();
        FileListItem file = row.item;
        int action = (int) item.tag;
        if (file != null) {
            if (action == R.string.open_with) {
                file.open(activity);
            } else if (action == R.string.open_folder) {
                file.openFolder(activity);
            } else if (action == R.string.pause) {
                file.pause(activity);
            } else if (action == R.string.stop) {
                file.stop(activity);
            } else if (action == R.string.resume || action == R.string.download_again) {
                // Without extras the download goes on with the file's own type into the folder of
                // the settings.
                file.downloadFromActivityResult(activity, row, null);
            } else if (action == R.string.delete) {
                row.cancelDownload();
            }
        }
        popup.dismiss();
    }
}
