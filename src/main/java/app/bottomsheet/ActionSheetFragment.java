/*
 * Fragment-based bottom-sheet host that shows whatever view was stored in contentView. It owns a
 * PopupStyle bound to itself, and DialogFragment supplies dismiss.
 */
package app.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ActionSheetFragment extends BottomSheetDialogFragment implements ActionAdapter {
    public final PopupStyle popupStyle;

    /**
     * Must be assigned before the fragment creates its view; otherwise onCreateView returns null
     * and the sheet has no content.
     */
    public View contentView;

    public ActionSheetFragment() {
        popupStyle = new PopupStyle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView;
    }

    @Override
    public void bindItem(Context context, final ActionItem item, View view, boolean yellow) {
        // do nothing
    }
}
