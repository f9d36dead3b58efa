/*
 * Handles taps on the trash screen's two bulk buttons by showing a yes/no dialog whose listener is
 * a TrashDialogListener. Mode 0, used for the trash-all button, asks about permanently deleting
 * all files and passes dialog mode 0. Any other mode, given as 1 for the restore-all button, asks
 * about restoring all files and passes mode 1.
 */
package trash;

import android.view.View;

import androidx.biometric.DismissClickListener;

import app.ui.DialogUtils;

import cz.gallator.app.R;

public final class BulkActionClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{ switch(mode)
	{ case 0:
	{ final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		DialogUtils.showYesNo(
			fragment.getContext(),
			fragment.getString(R.string.permanently_delete_all_files),
			DismissClickListener.M,
			new TrashDialogListener(fragment,0)
		);

	} return;

	default:
	{ final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		DialogUtils.showYesNo(
			fragment.getContext(),
			fragment.getString(R.string.restore_all_files),
			DismissClickListener.N,
			new TrashDialogListener(fragment,1)
		);

	} return;
	} }

	public final int mode;

	public final TrashFragment fragment_;

	public BulkActionClickListener(TrashFragment fragment, int mode)
	{ this.mode=mode;

		fragment_=fragment;

	}
}
