/*
 * A dropdown-like control that shows the selected item's text with an arrow and, when clicked,
 * opens a list of SelectableItem actions. setItems copies the items and selects the first.
 * selectValue scans them in order for the first match and updates selectedItem and the shown text.
 * ValueItem matches on its stored tag, and SortItem carries an ascending flag that turns the
 * arrow. SpinnerPopup is an inner popup that reaches its spinner and shows the icon container only
 * for a selected SortItem.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import app.ui.FileSizeFormatter;

import app.banner.ActionClickListener;

import app.bottomsheet.ActionItem;
import app.bottomsheet.ActionPopup;

import java.util.ArrayList;
import java.util.List;

public class SpinnerView extends LinearLayout {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Typed as ActionItem so the list can feed the popup, but selectValue casts every element to
     * SelectableItem.
     */
    public final List<ActionItem> items = new ArrayList<>();
    public TextView valueView;
    public View arrowView;
    public SelectableItem selectedItem;
    public ValueChangedListener valueChangedListener;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LinearLayout.inflate(context, R.layout.v3_sort_spinner_view, this);
        this.valueView = (TextView) rootView.findViewById(R.id.value);
        this.arrowView = rootView.findViewById(R.id.arrow);
        // Clicks anywhere on the view go to an ActionClickListener bound to this spinner.
        setOnClickListener(new ActionClickListener(this));
    }

    private void setValueTextView(Object value) {
        // A null value leaves both the text and the arrow unchanged.
        if (value == null) {
            return;
        }

        FileSizeFormatter.setTextValue(value, this.valueView);

        if (this.selectedItem instanceof SortItem) {
            // Ascending leaves the arrow at 0 degrees, and descending turns it 180.
            this.arrowView.setRotation(((SortItem) this.selectedItem).ascending ? 0 : 180);
        }
    }

    public void selectValue(Object value) {
        for (ActionItem action : this.items) {
            SelectableItem selectable = (SelectableItem) action;

            if (selectable == null) {
                continue;
            }

            // The first match wins and the scan stops. With no match, selectedItem and the text
            // stay as they were. Neither path calls valueChangedListener.
            if (selectable.matches(value)) {
                // selectedItem is set before the text update so the arrow reflects this item.
                this.selectedItem = selectable;
                setValueTextView(selectable.text);

                break;
            }
        }
    }

    public Object getSelectedValue() {
        return this.selectedItem == null ? null : this.selectedItem.getValue();
    }

    public void setItems(List<SelectableItem> items) {
        // A null list leaves the current items in place. An empty list clears them but keeps
        // selectedItem.
        if (items == null) {
            return;
        }

        this.items.clear();
        this.items.addAll(items);

        if (items.size() > 0) {
            SelectableItem item = items.get(0);
            if (item != null) {
                selectValue(item.getValue());
            }
        }
    }

    public void setOnValueChangedCallback(ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    /**
     * Gets the value the user picked; SpinnerDismissListener calls it when the popup closes.
     */
    public interface ValueChangedListener {
        void onChanged(Object value);
    }

    public static abstract class SelectableItem extends ActionItem {
        public SelectableItem(Object value, int icon, Object title) {
            super(value, icon, title);
        }

        /**
         * Always builds a ValueItem.
         */
        public static SelectableItem create(Object value, int titleResId) {
            return new ValueItem(value, titleResId);
        }

        public abstract Object getValue();

        public abstract boolean matches(Object value);
    }

    public static class SortItem extends SelectableItem {
        public boolean ascending;

        protected SortItem() {
            super(null, 0, null);
        }

        @Override
        public boolean matches(Object item) {
            throw null;
        }

        @Override
        public Object getValue() {
            return null;
        }
    }

    public static class ValueItem extends SelectableItem {
        public ValueItem(Object value, int titleResId) {
            // Every ValueItem uses the down-arrow drawable as its icon.
            super(value, R.drawable.v3_ic_vector_arrow_down, titleResId);
        }

        @Override
        public boolean matches(Object value) {
            // The tag must be non-null, since equals is called on it; for example, a tag of
            // Integer 3 matches selectValue(3) but not selectValue("3").
            return this.tag.equals(value);
        }

        @Override
        public Object getValue() {
            return this.tag;
        }
    }

    /**
     * The class is non-static, so each popup belongs to one SpinnerView instance.
     */
    public class SpinnerPopup extends ActionPopup {
        public static final int DEFAULT_FLAG_ICON = 0;
        public boolean userSelected;

        public SpinnerPopup(Context context) {
            super(context);
        }

        @Override
        public void bindItem(Context context, ActionItem item, View view, boolean selected) {
            View iconContainer;
            int visibility;

            iconContainer = view.findViewById(R.id.icon_container);

            if (iconContainer != null) {
                // The icon container is visible only for a SortItem that is currently selected.
                // Item views without that container are left alone.
                visibility = item instanceof SortItem && selected ? View.VISIBLE : View.GONE;
                iconContainer.setVisibility(visibility);
            }
        }

        public SpinnerView getSpinnerView() {
            return SpinnerView.this;
        }
    }
}
