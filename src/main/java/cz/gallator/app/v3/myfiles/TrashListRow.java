/*
 * Row for a trash entry. It passes item click and long-click listeners to its content child, as
 * SelectableItem requires.
 */
package cz.gallator.app.v3.myfiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cz.gallator.app.R;

import app.myfiles.TrashItem;

import app.multiselect.SelectableItem;

public class TrashListRow extends LinearLayout implements SelectableItem {

    public View content;

    public TrashListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // content is null until inflation finishes, so the listener setters below only work on an
        // inflated row.
        content = findViewById(R.id.content);
    }

    public void setItem(TrashItem item) {
    }

    @Override
    public void setOnItemClickListener(OnClickListener clickListener) {
        content.setOnClickListener(clickListener);
    }

    @Override
    public void setOnItemLongClickListener(OnLongClickListener longClickListener) {
        content.setOnLongClickListener(longClickListener);
    }
}
