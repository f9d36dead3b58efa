/*
 * Listener that opens a file item's detail once a path is chosen, passing along the anchor view
 * and label given at construction; dismissal does nothing.
 */
package app.filelist;

import android.view.View;

import cz.gallator.app.v3.activity.GallatorFragmentActivity;

public class DownloadActionCallback implements app.api.model.FileListItem.Listener {

	public final BaseFileListFragment fragment;
    public final View anchorView;
    public final String label;
    public final app.api.model.FileListItem downloader;

    /**
     * The fragment's activity is read only when a path arrives, not here, so the host current at
     * that time is used.
     */
    public DownloadActionCallback(BaseFileListFragment fragment, app.api.model.FileListItem downloader, View anchorView, String label) {
		this.fragment = fragment;
		this.downloader = downloader;
        this.anchorView = anchorView;
        this.label = label;
    }

    @Override
    public void onDismissed() {
        //do nothing
    }

    @Override
    public void onPathChosen(String path) {
        // Assumes the fragment's host is an GallatorFragmentActivity; any other host makes the cast
        // throw.
        downloader.showDetail((GallatorFragmentActivity) fragment.getActivity(), anchorView, path, label);
    }
}
