/*
 * Finishing callback for the multi-select restore and delete tasks that SelectionCallback starts.
 * It removes the selected files from the fragment's backing list, refreshes the adapter and shows
 * a snackbar. Mode 0 reports a restore and any other mode a permanent deletion. List.removeAll
 * matches by equals, so only files equal to ones the fragment holds are dropped.
 */
package trash;

import app.fileops.ActivityTask;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;

import java.util.List;

public final class MultiFileCallback implements ActivityTask.ResultCallback
{
	@Override
	public final void finish(Object result_)
	{ switch(mode)
	{ case 0:
	{ TrashFragment fragment=fragment_;final List files=files_;Void result=(Void)result_;
		((TrashFragment)fragment).files.removeAll(files);
		fragment.adapter.notifyDataSetChanged();
		fragment.notifyAdapter();
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_restored_from_trash);

	} return;

	default:
	{ TrashFragment fragment=fragment_;final List files=files_;Void result=(Void)result_;
		((TrashFragment)fragment).files.removeAll(files);
		fragment.adapter.notifyDataSetChanged();
		fragment.notifyAdapter();
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_permanently_deleted);

	} return;
	} }

	public final int mode;

	public final TrashFragment fragment_;

	public final List files_;

	public MultiFileCallback(TrashFragment fragment, List files, int mode)
	{ this.mode=mode;

		fragment_=fragment;

		files_=files;

	}
}
