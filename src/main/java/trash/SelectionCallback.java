/*
 * Serves two roles. As the multi-select menu's listener, it gathers the checked rows into
 * FileListItems and, by action id, selects all, restores or permanently deletes them, with a
 * MultiFileCallback updating the list afterwards. As a batch-task callback created by
 * TrashDialogListener, it resets the shared paging state to offset 0, reloads the trash from
 * scratch and shows a snackbar.
 */
package trash;

import android.util.SparseBooleanArray;

import api.request.FolderRequest;

import app.api.model.FileListItem;
import app.fileops.ActivityTask;
import app.fileops.DeleteFilesPermanentlyTask;
import app.fileops.RestoreFilesTask;
import app.ui.SnackbarUtils;

import cz.gallator.app.R;
import cz.gallator.app.v3.view.MultiselectLayout;

import java.util.ArrayList;
import java.util.List;

public final class SelectionCallback implements MultiselectLayout.ActionListener, ActivityTask.ResultCallback,ActivityTask.TaskMarker
{
	@Override
	public boolean onAction(int action, SparseBooleanArray positions, List files)
	{
		final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;

		ArrayList<FileListItem> selectedFiles=new ArrayList<FileListItem>();
		// Walks the sparse array from its last entry down, so selectedFiles holds files in
		// descending position order; entries whose value is false were unchecked and are skipped.
		for(int i=positions.size()-1;i>=0;--i)
		{
			if(positions.valueAt(i))
			{
				FileListItem item=fragment.adapter.getItem(positions.keyAt(i));
				if(item!=null)selectedFiles.add(item);

			}
		}

		// Action values are the string resource ids that TrashFragment.onCreateView registered as
		// menu items, so the two must stay in step.
		if(action==R.string.select_all) fragment.adapter.reselectItems();
		else if(action==R.string.restore_from_trash)
		{
			new RestoreFilesTask(
				fragment.getActivity(),
				selectedFiles,
				new MultiFileCallback(fragment,selectedFiles,0)
			).restoreFromTrash();

		}
		else if(action==R.string.permanently_delete)
		{
			new DeleteFilesPermanentlyTask(
				fragment.getActivity(),
				selectedFiles,
				new MultiFileCallback(fragment,selectedFiles,1)
			).deleteFiles();

		}
		return false;

	}

	@Override
	public void finish(Object result_)
	{ switch(mode)
	{ case 1:
	{ TrashFragment fragment=fragment_;Void result=(Void)result_;
		FolderRequest request=fragment.pagingState;
		// Offset 0 makes loadTrash clear the current list and fetch the first page again, since a
		// bulk action can change every page.
		request.offset=0;
		((TrashFragment)fragment).loadTrash(request, false);
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_restored_from_trash);

	} return;

	default:
	{ TrashFragment fragment=fragment_;Void result=(Void)result_;
		FolderRequest request=fragment.pagingState;
		request.offset=0;
		((TrashFragment)fragment).loadTrash(request, false);
		SnackbarUtils.showSnackbarRes(((TrashFragment)fragment).getActivity(), R.string.files_permanently_deleted);

	} return;
	} }

	public final int mode;

	public final TrashFragment fragment_;

	public SelectionCallback(TrashFragment fragment, int mode)
	{ this.mode=mode;

		fragment_=fragment;

	}
}
