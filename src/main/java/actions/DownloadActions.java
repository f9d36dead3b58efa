package actions;

import android.content.Context;

import app.api.model.FileListItem;

/**
 * Actions run on a file of the list.
 */
public class DownloadActions {

    /** Starts the download of a file (app.state.DownloadStarter). */
    public interface DownloadStartAction {
        void start(Context context, FileListItem item);
    }
}
