/*
 * Abstract list row that keeps its own checked flag and mirrors every change onto an attached
 * CheckBox, so multiselect code can read, set or toggle selection through one place. Subclasses
 * supply the click and long-click wiring. setCheckbox must be called before setChecked or toggle,
 * because setChecked writes to the checkbox without a null check.
 */
package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.multiselect.CheckableItemView;
import app.multiselect.SelectableItem;

public abstract class CheckableItemLayout extends LinearLayout implements SelectableItem, CheckableItemView {

    public boolean checked = false;
    public CheckBox checkbox;

    public CheckableItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public CheckBox getCheckbox() {
        return checkbox;
    }

    public void setCheckbox(CheckBox checkbox) {
        this.checkbox = checkbox;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkbox.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Flips the stored flag, not the CheckBox's own state, and then pushes the result to the
        // CheckBox.
        setChecked(!this.checked);
    }

    @Override
    public abstract void setOnItemClickListener(View.OnClickListener listener);

    @Override
    public abstract void setOnItemLongClickListener(View.OnLongClickListener listener);
}
