package trash;

import android.app.Activity;

import app.list.LoadingListAdapter;
import app.multiselect.MultiselectAdapter;

import app.api.model.FileListItem;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

import java.util.List;

/**
 * List adapter for the trash screen. It reuses the shared file-list adapter and only changes which
 * rows are selectable and the screen name.
 */
public class TrashAdapter extends LoadingListAdapter<FileListItem,TrashFragment>
{
	public TrashAdapter(Activity parent, TrashFragment callback, GallatorRecyclerView listView, List<FileListItem> files)
	{
		super(parent, callback, listView, files);
	}

	@Override
	public boolean isItemSelectable(int position, MultiselectAdapter adapter)
	{
		// Only the header row at position 0 reports as selectable, and only when a header is
		// present. Ordinary file rows return false.
		return hasHeader && position == 0;
	}

	@Override
	public String getScreenName()
	{
		return "trash";
	}
}
