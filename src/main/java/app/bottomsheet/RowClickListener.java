/*
 * Handles a click on one sheet row. It resets every row tracked by the builder to unselected,
 * marks its own row selected, and reports the click to the item listener with the host and
 * position. If the builder's dismissOnClick is set, the host is dismissed.
 */
package app.bottomsheet;

import android.content.Context;
import android.view.View;

import app.bottomsheet.ActionAdapter.ActionItemListener;

public final class RowClickListener implements View.OnClickListener {
    public final PopupStyle builder;
    public final Context context;
    public final ActionItem item;
    public final View view;
    public final ActionItemListener listener;
    public final int position;

    public RowClickListener(PopupStyle builder, Context context, ActionItem item, View view, ActionItemListener listener, int position) {
        this.builder = builder;
        this.context = context;
        this.item = item;
        this.view = view;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void onClick(View clicked) {
        final PopupStyle b = this.builder;
        Context ctx = this.context;
        final ActionItem a = this.item;
        final View view = this.view;
        final ActionItemListener listener = this.listener;
        final int pos = this.position;

        for (View row : b.rows) {
            // Every row is restyled with this listener's item, not the row's own, so the host's
            // bindItem receives the clicked item for all rows.
            b.styleRow(ctx, a, row, false);
        }
        b.styleRow(ctx, a, view, true);
        // Runs after restyling, so the new selection colours are already applied when the listener
        // is called.
        listener.onItemClick(b.host, pos, a, clicked);
        if (b.dismissOnClick) {
            b.host.dismiss();
        }
    }
}
