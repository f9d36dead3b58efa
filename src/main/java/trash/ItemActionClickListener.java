/*
 * Runs the per-file actions from a file's bottom-sheet menu: mode 0 permanently deletes the one
 * file, and any other mode restores it from trash. Each wraps the file in a single-element list
 * for the batch task. Each also passes a SingleFileDeleteCallback with the matching mode, which
 * removes the file from the fragment's list when the task finishes.
 */
package trash;

import android.app.Activity;
import android.view.View;

import app.api.model.FileListItem;
import app.fileops.DeleteFilesPermanentlyTask;
import app.fileops.RestoreFilesTask;

import java.util.Collections;

public final class ItemActionClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{ switch(mode)
	{ case 0:
	{ final TrashFragment fragment=fragment_;
		final Activity activity=activity_;
		final FileListItem file=file_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		new DeleteFilesPermanentlyTask(
			activity,
			Collections.singletonList(file),
			new SingleFileDeleteCallback(fragment,file,0)
		).deleteFiles();

	} return;

	default:
	{ final TrashFragment fragment=fragment_;
		final Activity activity=activity_;
		final FileListItem file=file_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		new RestoreFilesTask(
			activity,
			Collections.singletonList(file),
			new SingleFileDeleteCallback(fragment,file,1)
		).restoreFromTrash();

	} return;
	} }

	/**
	 * TrashFragment.onItemClick sets this to MODE_TRASH (0) for the delete entry and to 1 for the
	 * restore entry.
	 */
	public final int mode;

	public final TrashFragment fragment_;

	public final Activity activity_;

	public final FileListItem file_;

	public ItemActionClickListener(TrashFragment fragment, Activity activity, FileListItem file, int mode)
	{ this.mode=mode;

		fragment_=fragment;

		activity_=activity;

		file_=file;

	}
}
