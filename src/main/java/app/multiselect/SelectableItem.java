/*
 * Item view contract that lets the adapter attach its click and long-click listeners.
 */
package app.multiselect;

import android.view.View;

public interface SelectableItem {

    void setOnItemClickListener(View.OnClickListener listener);
    void setOnItemLongClickListener(View.OnLongClickListener listener);

}
