/*
 * Base view holder that inflates its item view from a layout resource, with the parent supplied.
 * Binding an item does nothing by default.
 */
package app.multiselect;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import recycler.BaseViewHolder;
import recycler.RecyclerAdapter;

public abstract class InflatedViewHolder<Adapter extends RecyclerAdapter, T> extends BaseViewHolder<Adapter, T> {

    public InflatedViewHolder(Adapter adapter, int viewRid, LayoutInflater inflater, ViewGroup parent) {
        // Passing false leaves the view unattached, because RecyclerView adds item views itself.
        super(adapter, inflater.inflate(viewRid, parent, false));
    }

    @Override
    public void bindItem(T item) {
        // noop
    }

}
