/*
 * Shows a horizontally scrolling row of tappable text labels, one per Item, and highlights the one
 * whose value is selected. setItems inflates a label for each item, stores the label back on the
 * item and selects the first item. A tap runs selectValue and then the ValueChangedListener with
 * that item's value. selectValue restyles every label and records the matching item, which
 * getSelectedValue reads. setItems must run before selectValue, because selectValue loops over
 * items.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.gallator.app.R;

import java.util.List;

public class ContentTypeFilterView extends HorizontalScrollView {
    public static final int DEFAULT_VALUE = 0;

    public List<Item> items;
    public Item selectedItem;
    public LinearLayout container;
    public ValueChangedListener valueChangedListener;

    public ContentTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The container is inflated without a parent and added as the scroll view's child, and
        // every label goes into it.
        container = (LinearLayout) HorizontalScrollView.inflate(getContext(), R.layout.v3_content_type_filter_view_container, null);
        addView(container);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void selectValue(Object content) {
        Context context;

        context = getContext();

        for (Item item : items) {
            TextView textView;
            boolean valueMatches;
            int textColorResource;

            textView = item.label;

            // Identity is checked first, so a null content matches an item built with a null
            // value, and otherwise equals decides; for example, selectValue(null) highlights the
            // item whose value is null.
            valueMatches = item.value == content || (item.value != null && item.value.equals(content));

            if (valueMatches) {
                // selectedItem changes only on a match, so if nothing matches, every label is
                // drawn unselected while selectedItem keeps its earlier item.
                this.selectedItem = item;
                textView.setBackgroundResource(R.drawable.v3_content_type_filter_view_item_background);
                textColorResource = R.color.dark;
            }
            else {
                textView.setBackground(null);
                textColorResource = R.color.v3_gray_9f;
            }

            // The colour is set on every label, so the previous highlight is cleared in the same
            // pass.
            textView.setTextColor(ContextCompat.getColor(context, textColorResource));
        }
    }

    public Object getSelectedValue() {
        return this.selectedItem == null ? null : this.selectedItem.value;
    }

    public void setItems(List<Item> items) {
        this.items = items;

        // Labels are appended to the container, which is not emptied here.
        for (Item item : items) {
            TextView textView;

            textView = (TextView) HorizontalScrollView.inflate(getContext(), R.layout.v3_content_type_filter_view_item, null);
            textView.setText(getContext().getString(item.titleResId));
            item.label = textView;

            // The highlight is updated before the listener runs, so getSelectedValue already
            // returns the new value inside onChanged.
            textView.setOnClickListener(v -> {
                selectValue(item.value);
                if (valueChangedListener != null) {
                    valueChangedListener.onChanged(item.value);
                }
            });
            container.addView(textView);
        }

        // The first item is selected through selectValue alone, so the listener is not told about
        // this selection.
        if (items.size() > 0) {
            selectValue(items.get(0).value);
        }
    }

    public void setOnValueChangedCallback(ValueChangedListener callback) {
        this.valueChangedListener = callback;
    }

    public static class Item {
        public final int titleResId;
        public final Object value;

        /**
         * setItems fills this in, and it stays null until then.
         */
        public TextView label;

        public Item(Object value, int titleResId) {
            this.value = value;
            this.titleResId = titleResId;
        }
    }

    public interface ValueChangedListener {
        void onChanged(Object value);
    }
}
