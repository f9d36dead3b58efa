/*
 * Finishing callback for a single-file action started from the bottom sheet. It removes that file
 * from the fragment's list and refreshes the adapter. Mode 0 then reports a permanent deletion and
 * any other mode a restore, matching the modes ItemActionClickListener passes for delete and
 * restore.
 */
package trash;

import app.api.model.FileListItem;
import app.fileops.ActivityTask;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

public final class SingleFileDeleteCallback implements ActivityTask.ResultCallback
{
	@Override
	public final void finish(Object result_)
	{ switch(mode)
	{ case 0:
	{ TrashFragment fragment=fragment_;final FileListItem file=file_;Void result=(Void)result_;
		((TrashFragment)fragment).files.remove(file);
		fragment.adapter.notifyDataSetChanged();
		fragment.notifyAdapter();
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_permanently_deleted);

	} return;

	default:
	{ TrashFragment fragment=fragment_;final FileListItem file=file_;Void result=(Void)result_;
		((TrashFragment)fragment).files.remove(file);
		fragment.adapter.notifyDataSetChanged();
		fragment.notifyAdapter();
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_restored_from_trash);

	} return;
	} }

	public final int mode;

	public final TrashFragment fragment_;

	public final FileListItem file_;

	public SingleFileDeleteCallback(TrashFragment fragment, FileListItem file, int mode)
	{ this.mode=mode;

		fragment_=fragment;

		file_=file;

	}
}
