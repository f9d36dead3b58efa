/*
 * Wraps a SearchEditText with a separate button and forwards callback, text, hint and suggestion
 * setup to the inner field; pressing the button runs the same performSearch as Enter.
 */
package cz.gallator.app.files.search.v2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cz.gallator.app.R;

public class SearchEditTextWithButton extends RelativeLayout {

	public SearchEditText searchInput;

	public SearchEditTextWithButton(Context context) {
		super(context);
	}

	public SearchEditTextWithButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditTextWithButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchEditTextWithButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		searchInput = (SearchEditText) findViewById(R.id.search_input);

		View searchButton = findViewById(R.id.search_button);
		// searchInput is resolved here, and every other method uses it, so they need
		// onFinishInflate to have run.
		searchButton.setOnClickListener(v -> searchInput.performSearch());
	}

	public void setCallback(SearchEditText.SearchCallback callback) {
		searchInput.setCallback(callback);
	}

	public void setText(String text) {
		searchInput.setText(text);
		// Clearing focus after setting the text means filling the field from code does not leave
		// it focused.
		searchInput.clearFocus();
	}

	public void setHint(int hint) {
		searchInput.setHint(hint);
	}

	public void setupSuggestions(Activity activity) {
		searchInput.setupSuggestions(activity);
	}
}
