package app.list;

import android.app.Activity;

import app.multiselect.InflatedViewHolder;
import app.multiselect.MultiselectAdapter;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

import java.util.List;

/**
 * Multiselect adapter of a file list screen: knows the hosting activity and fragment and names
 * the list.
 */
public abstract class BaseListAdapter<T, F> extends MultiselectAdapter<T, InflatedViewHolder> {
    public final Activity owner;
    public final F fragment;

    public BaseListAdapter(Activity owner, F fragment, GallatorRecyclerView recyclerView, List<T> items) {
        super(owner, items, recyclerView);
        this.owner = owner;
        this.fragment = fragment;
    }

    /**
     * Name of the list, such as "my_files" or "trash".
     */
    public abstract String getScreenName();
}
