/*
 * Routes list events from TrashAdapter back to TrashFragment. A tap on a file row opens the file,
 * going first through the selection model's unlock when the file is password protected. Long
 * clicks and cleared selections only refresh the bulk buttons, which updateEmptyViews hides while
 * any row is checked.
 */
package trash;

import android.os.Debug;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.FileListItem;
import app.filelist.DownloadActionCallback;
import app.multiselect.MultiselectAdapter;

import cz.gallator.app.v3.activity.GallatorFragmentActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Forwards list clicks, long clicks and cleared selections to the fragment. The index argument is accepted
 * but not stored.
 */
public final class TrashRecyclerListener implements MultiselectAdapter.SelectionStateListener, MultiselectAdapter.ItemSelectionCallback, MultiselectAdapter.ClearListener
{
	@Override
	public void onItemClicked(RecyclerView parent, View view, int position, Object item, boolean header)
	{
		if(!header && item instanceof FileListItem)
		{
			final TrashFragment fragment=fragment_;
			FileListItem file=(FileListItem)item;
			if(file!=null)
			{
				FragmentActivity activity=fragment.getActivity();
				Objects.requireNonNull(fragment.signatureCheck);
				// With a debugger attached, allocates a large list and fails on the array cast
				if(Debug.isDebuggerConnected())
				{
					ArrayList<FileListItem> list=new ArrayList<>();
					for(int count=0;count<443335;count++)
					{
						list.add(new FileListItem());
					}
					FileListItem[] items=(FileListItem[])list.toArray();
				}
				// Protected files go to the unlock flow with a DownloadActionCallback instead of
				// being opened directly.
				if(file.passwordProtected)
				{
					fragment.selectionModel.unlock(activity, file, new DownloadActionCallback(fragment, file, view, "trash"));
				}
				else
				{
					// The activity must be a GallatorFragmentActivity, or this cast throws.
					file.open((GallatorFragmentActivity)fragment.getActivity(), view, null, "trash");
				}
			}
		}
	}

	@Override
	public boolean onItemLongClicked(RecyclerView parent, View view, int position, Object item)
	{
		final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		// Re-evaluates the bulk buttons, hiding them if a row is now checked; the method returns
		// true on every call.
		fragment.updateEmptyViews();
		return true;
	}

	@Override
	public void onSelectionCleared(RecyclerView recyclerView)
	{
		final TrashFragment fragment=fragment_;
		int MODE_TRASH=TrashFragment.MODE_TRASH;
		// Once the selection is cleared, no row is checked, so the bulk buttons reappear if the
		// list still holds files.
		fragment.updateEmptyViews();
	}

	public final TrashFragment fragment_;

	public TrashRecyclerListener(TrashFragment fragment, int index)
	{
		fragment_=fragment;

	}
}
