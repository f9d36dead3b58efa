/*
 * Base adapter over a replaceable list that treats a null list as empty. Binding is passed to the
 * holder's bindPosition, which fetches the item back through getItem.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Recycler adapter over a list of items.
 */
public abstract class RecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public final Context context;
    /**
     * Not final, so the list can be swapped; count and lookup read this field on every call.
     */
    public List<T> items;

    public RecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public T getItem(int position) {
        // A negative or out-of-range position gives null instead of throwing, e.g. position 3 of a
        // three-item list.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindPosition(position);
    }
}
