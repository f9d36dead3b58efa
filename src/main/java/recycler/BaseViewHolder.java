package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that knows its adapter and binds the adapter's item at its position.
 */
public abstract class BaseViewHolder<Adapter extends RecyclerAdapter, T> extends RecyclerView.ViewHolder {
    public final Adapter adapter;

    public BaseViewHolder(Adapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void bindPosition(int position) {
        T item = (T) adapter.getItem(position);
        bindItem(item);
        bind(item);
    }

    public abstract void bindItem(T item);

    public void bind(T item) {
    }
}
