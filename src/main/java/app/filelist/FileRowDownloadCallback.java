/*
 * Listener that starts a paid download for a list row once a path is chosen, and parks the row on
 * the fragment when the download does not start.
 */
package app.filelist;

public class FileRowDownloadCallback implements app.api.model.FileListItem.Listener {
	public final BaseFileListFragment fragment;
	public final cz.gallator.app.v3.pub.FileListRow row;

	public FileRowDownloadCallback(BaseFileListFragment fragment, cz.gallator.app.v3.pub.FileListRow row) {
		this.fragment = fragment;
		this.row = row;
	}


	@Override
	public void onPathChosen(String path) {
		boolean downloaded = false;
		if (row.fileItem != null) {
			// The chosen value goes to setPassword before the download is attempted.
			row.fileItem.setPassword(path);
			downloaded = row.fileItem.downloadWithPathSelector(row.selectionState.owner, cz.gallator.app.v3.downloads.v2.DownloadRequest.DownloadType.Paid, row);
		}

		if (!downloaded) {
			// onActivityResult on the fragment later resumes this row once a storage choice
			// returns.
			fragment.pendingRow = row;
		}
	}

	@Override
	public void onDismissed() {
		//do nothing
	}
}
