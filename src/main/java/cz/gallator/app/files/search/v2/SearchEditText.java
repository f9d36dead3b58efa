/*
 * A single-line search field that starts a search on Enter, on a suggestion tap, or when
 * performSearch is called from outside. Each search clears focus, calls p.a with this view, and
 * passes the lower-cased text to the SearchCallback. ActivitySearchListener is one such callback:
 * it opens a preset search for premium users and otherwise reuses NotificationCenter's search
 * parameters.
 */
package cz.gallator.app.files.search.v2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import cz.gallator.app.files.myfiles.MyFilesListActivity;

import e.f.a.c.b0.p;

import core.shared.app.AppSettings;
import core.shared.app.api.request.search.SearchParams;
import core.shared.app.feature.search.NotificationCenter;
import core.shared.app.feature.search.suggestion.SearchSuggestionsAdapter;

public class SearchEditText extends AppCompatAutoCompleteTextView {

	public SearchCallback callback;
	public boolean suggestionsSet;

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		setOnItemClickListener((adapterView, view, i, l) -> performSearch());
		setOnKeyListener((v, keyCode, event) -> {
			// Only the key-down Enter is consumed, so one press triggers one search; other keys
			// fall through to normal handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				performSearch();
				return true;
			}
			return false;
		});
	}

	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	public void performSearch() {
		clearFocus();
		p.a(getContext(), this);
		if (callback != null) {
			// toLowerCase() without an argument uses the default locale; an empty field passes an
			// empty string.
			callback.onSearch(getText().toString().toLowerCase());
		}
	}

	public void setupSuggestions(Activity context) {
		// suggestionsSet only becomes true on the non-premium path, so premium status is checked
		// again on every call and premium users never get the adapter.
		if (suggestionsSet || AppSettings.premium.isActive(context)) {
			return;
		}
		suggestionsSet = true;
		setAdapter(new SearchSuggestionsAdapter(context, android.R.layout.simple_dropdown_item_1line));
		// Suggestions appear after three typed characters.
		setThreshold(3);
		clearFocus();
		dismissDropDown();
	}

	public interface SearchCallback {
		void onSearch(String keyword);
	}

	public static class ActivitySearchListener implements SearchCallback {

		public final Activity activity;

		public ActivitySearchListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onSearch(String keyword) {
			boolean isPremium = AppSettings.premium.isActive(activity);
			if (isPremium) {
				MyFilesListActivity.startPresetSearch(activity, keyword);
			} else {
				NotificationCenter nc = NotificationCenter.getInstance((Context) activity);
				if (nc != null) {
					// The query and offset are written into the SearchParams object held by nc, so
					// other values stored there are kept and paging restarts at offset 0.
					SearchParams params = nc.searchParams;
					params.query = keyword;
					params.offset = 0;
					nc.openSearch(activity, params);
				}
			}
		}
	}
}
