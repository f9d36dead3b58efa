/*
 * Acts on the bulk buttons' confirmation dialogs: mode 0 starts a batch task that empties the
 * trash, and any other mode starts one that restores everything. Both tasks get two
 * SelectionCallbacks that reload the trash when called. Each task also gets an indeterminate
 * progress dialog, with progress set to -1, that is shown before the task starts.
 */
package trash;

import android.content.DialogInterface;

import app.fileops.RestoreBatchTask;
import app.fileops.TrashBatchTask;

import cz.gallator.app.R;

public final class TrashDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{ switch(mode)
	{ case 0:
	{ final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		final TrashBatchTask task=
		new TrashBatchTask(
			fragment.getActivity(),
			new SelectionCallback(fragment,3),
			new SelectionCallback(fragment,4)
		);
		task.progressDialog.setTitle(R.string.trashing_files);
		task.setProgress(-1);
		task.progressDialog.show();
		task.startTrash();

	} return;

	default:
	{ final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		final RestoreBatchTask task=
		new RestoreBatchTask(
			fragment.getActivity(),
			new SelectionCallback(fragment,1),
			new SelectionCallback(fragment,2)
		);
		task.progressDialog.setTitle(R.string.restoring_files);
		task.setProgress(-1);
		task.progressDialog.show();
		task.startTrash();

	} return;
	} }

	public final int mode;

	public final TrashFragment fragment_;

	public TrashDialogListener(TrashFragment fragment, int mode)
	{ this.mode=mode;

		fragment_=fragment;

	}
}
