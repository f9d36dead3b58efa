/*
 * List row for a folder, which may also be the special back-button entry. After inflation it finds
 * its child views and sends the more button's clicks to ActionClickListener. Item clicks and long
 * clicks go to the content view, not the whole row. The checkbox and more button follow the
 * multiselect mode read from selectionState. The back-button row never shows a checkbox, can never
 * be checked and hides its more button.
 */
package cz.gallator.app.v3.myfiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.api.model.FolderInfo;

import cz.gallator.app.R;

import app.banner.ActionClickListener;

import app.list.BaseListAdapter;

import rows.SelectableListRow;

public class FolderListRow extends SelectableListRow {

    public View content;

    public TextView title;

    public View passProtected;

    public FolderInfo folder;

    public View moreButton;

    public BaseListAdapter selectionState;

    public static final int DEFAULT_VALUE = 0;

    public FolderListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        passProtected = findViewById(R.id.pass_protected);
        setCheckbox((CheckBox) findViewById(R.id.checkbox));

        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(new ActionClickListener(this));
    }

    /**
     * Does nothing until selectionState is set. With multiselect on, a normal folder shows the
     * checkbox and hides more. With multiselect off it hides the checkbox and shows more. A
     * back-button row hides both. With no folder bound, the checkbox is hidden and more follows
     * the mode.
     */
    public final void updateVisibility() {
        if (selectionState != null) {
            boolean isMultiselectActive = selectionState.multiselectActive;

            getCheckbox().setVisibility((isMultiselectActive && folder != null && !folder.isBackButton())
                    ? VISIBLE : GONE);

            // hide more button for back button item
            moreButton.setVisibility(!isMultiselectActive && (folder == null || !folder.isBackButton())
                    ? VISIBLE : GONE);
        }
    }

    @Override
    public void onMultiselectModeChanged(boolean isMultiselectActive) {
        updateVisibility();
    }

    @Override
    public void setChecked(boolean checked) {
        // Any attempt to check the back-button row is turned into unchecked, so it can never join
        // a selection.
        if (checked && folder != null && folder.isBackButton()) {
            checked = false;
        }
        super.setChecked(checked);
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
