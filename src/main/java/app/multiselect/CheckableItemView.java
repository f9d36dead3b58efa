/*
 * A Checkable item view that can be switched into or out of selection mode.
 */
package app.multiselect;

import android.widget.Checkable;

public interface CheckableItemView extends Checkable {

    void setSelectionMode(boolean enabled);
}
