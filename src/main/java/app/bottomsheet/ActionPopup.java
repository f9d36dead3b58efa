/*
 * Dialog-based bottom-sheet host that builds its rows through its own PopupStyle, sets the result
 * as content and shows itself. Dialog's dismiss satisfies the interface, and bindItem is empty, so
 * rows get only PopupStyle's default styling.
 */
package app.bottomsheet;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class ActionPopup extends BottomSheetDialog implements ActionAdapter {
    public final PopupStyle popupStyle;

    public ActionPopup(Context context) {
        super(context, 0);

        popupStyle = new PopupStyle(this);
    }

    /**
     * No bind listener is passed, and the popup is returned for chaining.
     */
    public ActionPopup showItems(Context context, List<ActionItem> items, Object header, ActionItemListener listener) {
        View view = popupStyle.buildSheet(context, items, header, null, listener);

        setContentView(view);
        show();
        return this;
    }

    @Override
    public void bindItem(Context context, final ActionItem item, View view, boolean yellow) {
        // do nothing
    }
}
