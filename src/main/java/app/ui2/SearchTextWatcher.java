/*
 * Copies the search field's text into the homepage activity's search state after every edit, so
 * the stored query follows what the user types.
 */
package app.ui2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import search.SearchState;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.view.SearchQueryView;

public class SearchTextWatcher implements TextWatcher {
    public final SearchQueryView searchQueryView;

    public SearchTextWatcher(SearchQueryView searchQueryView) {
        this.searchQueryView = searchQueryView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only edits made while the input has focus are stored, so text set from code while the
        // field is unfocused does not overwrite the query.
        if (this.searchQueryView.searchInput.hasFocus()) {
            Context context = this.searchQueryView.getContext();
            String text = s.toString();
            SearchState searchState = null;
            // If the view's context is not HomepageActivityV3 itself, for example a wrapping
            // context, nothing is stored.
            if (context instanceof HomepageActivityV3) {
                searchState = ((HomepageActivityV3) context).recentFragments;
            }
            // recentFragments may be null, in which case the edit is dropped.
            if (searchState != null) {
                searchState.text = text;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
