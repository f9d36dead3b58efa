/*
 * A header bar for multi-selection that inflates its layout into itself and exposes a dismiss
 * control and a text showing how many items are selected.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.gallator.app.R;

public class MultiselectHeaderLayout extends FrameLayout {
    public View dismissView;
    public TextView countView;

    public MultiselectHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView;

        rootView = FrameLayout.inflate(context, R.layout.v3_multiselect_header, this);
        dismissView = rootView.findViewById(R.id.multiselect_dismiss);
        countView = (TextView) rootView.findViewById(R.id.multiselect_count);
    }

    public void setMultiselectCount(int count) {
        String message;

        // The count is passed as the format argument of the selected_items string, so the shown
        // text depends on that resource.
        message = getContext().getString(R.string.selected_items, count);
        countView.setText(message);
    }

    public void setOnDismissListener(View.OnClickListener listener) {
        dismissView.setOnClickListener(listener);
    }
}
