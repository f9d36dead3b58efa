/*
 * Row base whose checked state is that of a checkbox set from outside. With no checkbox,
 * setChecked does nothing and isChecked is false, so toggle calls setChecked(true) to no effect.
 * Turning selection mode on or off is passed to the subclass's onMultiselectModeChanged.
 */
package rows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.multiselect.CheckableItemView;
import app.multiselect.SelectableItem;

/**
 * List row with a selection checkbox; the checked state lives in the checkbox.
 */
public abstract class SelectableListRow extends LinearLayout implements CheckableItemView, SelectableItem {
    public CheckBox checkbox;

    public SelectableListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox getCheckbox() {
        return checkbox;
    }

    public void setCheckbox(CheckBox checkbox) {
        this.checkbox = checkbox;
    }

    public abstract void onMultiselectModeChanged(boolean isMultiselectActive);

    @Override
    public void setSelectionMode(boolean enabled) {
        onMultiselectModeChanged(enabled);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkbox != null) {
            checkbox.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checkbox != null && checkbox.isChecked();
    }

    @Override
    public void toggle() {
        // Reads the current state through isChecked, so it follows the checkbox rather than a
        // separate field.
        setChecked(!isChecked());
    }
}
