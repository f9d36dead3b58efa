/*
 * Holds a type spinner, an order spinner and an advanced-filter button, and keeps the last chosen
 * type and order values in two string fields. Callers fill each spinner with FilterOption arrays.
 * Each fill attaches a selection listener and seeds the matching field from the spinner's first
 * item without notifying anyone. A later user selection updates its own field first, then reports
 * the current type and order pair through SearchChangeCallback. All setters use views looked up in
 * onFinishInflate, so they must run only after inflation.
 */
package cz.gallator.app.files.search.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.spinners.GallatorSpinnerView;

import core.shared.app.util.search.filter.FilterOption;

public class BottomSearchInputs extends LinearLayout {

	public GallatorSpinnerView typeSpinner;
	public GallatorSpinnerView orderSpinner;
	public View advancedSearchBackground;
	public AppCompatImageView advancedSearchButton;
	/**
	 * Optional; when null, selections still update type and order but nothing is notified.
	 */
	public SearchChangeCallback callback;
	/**
	 * Stays null until setFileTypeItems seeds it from the first option; order behaves the same way
	 * with setFileOrderItems.
	 */
	public String type;
	public String order;

	public BottomSearchInputs(Context context) {
		super(context);
	}

	public BottomSearchInputs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomSearchInputs(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BottomSearchInputs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		typeSpinner = (GallatorSpinnerView) findViewById(R.id.spinner_type);
		orderSpinner = (GallatorSpinnerView) findViewById(R.id.spinner_order);
		advancedSearchButton = (AppCompatImageView) findViewById(R.id.advanced_search);
		advancedSearchBackground = findViewById(R.id.advanced_search_background);
	}

	public void setAdvancedFiltersButtonFocused(boolean focused) {
		// The background drawable and the icon switch together, so the focused state shows as a
		// purple background with the active filter icon.
		advancedSearchBackground.setBackgroundResource(focused ? R.drawable.rounded_purple_gradient_button : R.drawable.rounded_grey_gradient_bordered);
		advancedSearchButton.setImageResource(focused ? R.drawable.ic_vector_filter_active : R.drawable.ic_vector_filter);
	}

	public void setAdvancedSearchButtonClickListener(OnClickListener listener) {
		advancedSearchButton.setOnClickListener(listener);
	}

	/**
	 * Only the icon's visibility changes; advancedSearchBackground keeps its current visibility.
	 */
	public void setAdvancedSearchVisible(boolean visible) {
		advancedSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCallback(SearchChangeCallback callback) {
		this.callback = callback;
	}

	public void setFileOrderItem(String orderByDefault) {
		orderSpinner.setSelectedItem(orderByDefault);
	}

	public void setFileOrderItems(FilterOption[] orders) {
		orderSpinner.setSpinnerItems(orders);
		orderSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(GallatorSpinnerView view, FilterOption item, int position, long id) {
				// The field is set before the callback, so the callback sees the newly picked
				// order together with the current type, which is still null if no type items were
				// set.
				applyOrder(BottomSearchInputs.this, item.value);
				if (callback != null) {
					callback.onSearchChanged(type, order);
				}
			}

			@Override
			public void onNothingSelected(GallatorSpinnerView view) {
			}
		});
		// Seeds order from index 0 directly, so no onSearchChanged call happens during setup.
		setOrder(orderSpinner.getItemValue(0));
	}

	public void setFileTypeItem(String typeAll) {
		typeSpinner.setSelectedItem(typeAll);
	}

	public void setFileTypeItems(FilterOption[] types) {
		typeSpinner.setSpinnerItems(types);
		typeSpinner.setOnItemSelectedListener(new GallatorSpinnerView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(GallatorSpinnerView view, FilterOption item, int position, long id) {
				applyType(BottomSearchInputs.this, item.value);
				if (callback != null) {
					callback.onSearchChanged(type, order);
				}
			}

			@Override
			public void onNothingSelected(GallatorSpinnerView view) {
			}
		});
		setType(typeSpinner.getItemValue(0));
	}

	/**
	 * Static entry used by the spinner listeners to write the private field; applyType does the
	 * same for type.
	 */
	public static void applyOrder(BottomSearchInputs bottomSearchInputs, String item) {
		bottomSearchInputs.setOrder(item);
	}

	private void setOrder(String order) {
		this.order = order;
	}

	public static void applyType(BottomSearchInputs bottomSearchInputs, String item) {
		bottomSearchInputs.setType(item);
	}

	private void setType(String type) {
		this.type = type;
	}

	public interface SearchChangeCallback {
		void onSearchChanged(String type, String order);
	}
}
