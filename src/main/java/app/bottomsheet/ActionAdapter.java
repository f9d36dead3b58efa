/*
 * Contract between a bottom-sheet host and PopupStyle. The host can be dismissed and gets a
 * per-row styling hook. Nested callbacks report each row's selected state, rows once they are
 * bound, and clicks.
 */
package app.bottomsheet;

import android.content.Context;
import android.view.View;

public interface ActionAdapter {
    void dismiss();

    void bindItem(Context context, final ActionItem item, View view, boolean yellow);

    interface HeaderInfo {
    }

    interface ItemBindListener {
        void onItemBound(int i, final ActionItem item, View view, boolean yellow);
    }

    interface ActionItemListener {
        boolean isSelected(final int position, final ActionItem item, final View clicked);

        void onItemClick(ActionAdapter popup, final int position, final ActionItem item, final View clicked);
    }
}
