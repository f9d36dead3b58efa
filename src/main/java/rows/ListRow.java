package rows;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A list row inflated from a layout and filled with one item. */
public abstract class ListRow extends LinearLayout {

    public ListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bind(Activity context, Object parent, Object item);
}
