/*
 * List adapter for the trash screen, which TrashFragment builds when the first page of trashed
 * files arrives. It is given the fragment's files list, limits multi-select to plain file rows and
 * reports its screen name as trash.
 */
package trash;

import android.app.Activity;

import app.list.LoadingListAdapter;
import app.multiselect.MultiselectAdapter;

import app.api.model.FileListItem;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

import java.util.List;

public class TrashAdapter extends LoadingListAdapter<FileListItem,TrashFragment>
{
	public TrashAdapter(Activity parent, TrashFragment callback, GallatorRecyclerView listView, List<FileListItem> files)
	{
		super(parent, callback, listView, files);
	}

	@Override
	public boolean isItemSelectable(int position, MultiselectAdapter adapter)
	{
		// Only file rows are selectable; the header, progress and load-more rows are not.
		return ItemHolder.viewType.equals(getItemViewType(position));
	}

	@Override
	public String getScreenName()
	{
		return "trash";
	}
}
