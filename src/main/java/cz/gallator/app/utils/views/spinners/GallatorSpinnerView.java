/*
 * A deprecated wrapper around a Spinner child. After inflation it finds the spinner and a button;
 * setSpinnerItems fills the spinner through an ArrayAdapter, and setOnItemSelectedListener
 * installs a SpinnerItemSelectedListener that reads items and selectedItemId from this view. Calls
 * must follow onFinishInflate, since spinner is located there.
 */
package cz.gallator.app.utils.views.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import app.banner.ActionClickListener;

import cz.gallator.app.R;

import app.log.Logger;

import java.util.List;
import java.util.Objects;

import spinneritems.SpinnerItem;

import text.StringUtils;

@Deprecated
public class GallatorSpinnerView extends FrameLayout {

    /**
     * Interface definition for a callback to be invoked when an item from the spinner has been selected.
     */
    public interface SpinnerSelectionListener {
        /**
         * Called when an item from the spinner has been selected.
         */
        void onItemSelected(GallatorSpinnerView spinnerView, SpinnerItem spinnerItem, int position, long id);

        /**
         * Called when no item from the spinner was selected.
         */
        void onNothingSelected(GallatorSpinnerView spinnerView);

    }

    /**
     * Kept in step with the adapter so the selection listener can index it by position.
     */
    public SpinnerItem[] items;
    public Spinner spinner;
    /**
     * Reset to null by both setSpinnerItem and the selection listener, which compares the old
     * value to decide whether to notify.
     */
    public String selectedItemId;

    public GallatorSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getSelectedItemId() {
        return selectedItemId;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        spinner = findViewById(R.id.spinner);
        ImageView spinnerButton = findViewById(R.id.spinner_button);
        if (spinnerButton != null) {
            // A missing button is tolerated; the view still works without it.
            spinnerButton.setOnClickListener(new ActionClickListener(this));
        }
    }

    /**
     * Set selection listner. this has to be called after the spinner is injected into the view!
     */
    public void setOnItemSelectedListener(final SpinnerSelectionListener listener) {
        if (spinner == null) {
            return;
        }
        // Registration is posted to the spinner's message queue, so the listener is attached only
        // after the current work on that thread finishes, and selections made before then are not
        // reported.
        spinner.post(() -> spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, listener)));
    }

    public void setSelection(int position) {
        if (spinner != null) {
            // Passing false jumps to the position without animating.
            spinner.setSelection(position, false);
        }
    }

    /**
     * Set the items which will be shown in the spinner view
     */
    public void setSpinnerItems(List<SpinnerItem> spinnerItemsList) {
        if (spinnerItemsList != null) {
            // Copies the list into an array and delegates; a null list is only logged.
            SpinnerItem[] spinnerItems = new SpinnerItem[spinnerItemsList.size()];
            for (int i = 0; i < spinnerItemsList.size(); i++) {
                spinnerItems[i] = spinnerItemsList.get(i);
            }
            setSpinnerItems(spinnerItems);
        } else {
            Logger.logError("GallatorAPP", "failed to setSpinnerItems - spinnerItemsList == null");
        }
    }

    /**
     * @param items the items to select from
     */
    public void setSpinnerItems(SpinnerItem[] items) {
        if (items != null) {
            this.items = items;
            // The adapter shows each item through its toString, using the project item and
            // dropdown layouts; spinner is dereferenced unchecked, so this needs inflation done.
            ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.gallator_spinner_item, items);
            adapter.setDropDownViewResource(R.layout.gallator_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } else {
            Logger.logError("GallatorAPP", "failed to setSpinnerItems - spinnerItems == null");
        }
    }

    public void setSpinnerItem(int position) {
        if (items != null
                && (position >= 0)
                && (position < items.length)) {
            // An in-range position holding null throws NullPointerException; a valid one clears
            // selectedItemId, and an out-of-range position or missing items only logs.
            Objects.requireNonNull(items[position]);
            selectedItemId = null;
        } else {
            Logger.logError("GallatorAPP", "failed to setSpinnerDefaultSelectedItemId - spinnerItemsList == null");
        }
        if (!StringUtils.isEmpty(null)
                && (spinner != null)
                && (items.length >= 1)) {
            int index = 0;
            for (SpinnerItem i : items) {
                if (i != null) {
                    this.spinner.setSelection(index);
                    return;
                }
                index++;
            }
        }
    }
}
