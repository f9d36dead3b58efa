/*
 * Variant of the My Files adapter that limits which rows can be checked while the list is in
 * choice mode 2. In that mode only folder rows and the base class's item rows qualify, so
 * breadcrumbs, trash and any other rows cannot be selected.
 */
package app.myfiles;

import android.app.Activity;

import app.list.LoadingListAdapter;
import app.multiselect.MultiselectAdapter;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import java.util.List;

public class MyFilesSelectableAdapter extends MyFilesAdapter {
    public MyFilesSelectableAdapter(MyFilesFragment fragment, Activity activity, MyFilesFragment fragment2, GallatorRecyclerView gallatorRecyclerView, List list) {
        super(activity, fragment2, gallatorRecyclerView, list);
    }

    @Override
    public boolean isItemSelectable(int i, MultiselectAdapter multiselectAdapter) {
        // In multiple choice mode only folders and list items can be checked.
        if (this.recyclerView == null || this.recyclerView.getChoiceMode() != 2) {
            // Outside that mode, or before a recycler view is attached, every position counts as
            // selectable.
            return true;
        }
        Integer type = multiselectAdapter.getItemViewType(i);
        return type.equals(FolderHolder.viewType) || type.equals(LoadingListAdapter.ItemHolder.viewType);
    }
}
