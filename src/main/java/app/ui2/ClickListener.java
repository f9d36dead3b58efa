/*
 * One listener class serves two controls of SearchQueryView, and the action code chosen at
 * construction decides which static handler runs.
 */
package app.ui2;

import android.view.View;

import cz.gallator.app.v3.view.SearchQueryView;

public final class ClickListener implements View.OnClickListener {
    public final int action;
    public final SearchQueryView searchQueryView;

    public ClickListener(SearchQueryView searchQueryView, int action) {
        this.action = action;
        this.searchQueryView = searchQueryView;
    }

    @Override
    public final void onClick(View v) {
        switch(this.action) {
            case 0:
                SearchQueryView.onClearClicked(this.searchQueryView, v);
                break;
            // Any value other than 0, not just 1, reaches the search-icon handler.
            default:
                SearchQueryView.onSearchIconClicked(this.searchQueryView, v);
                break;
        }
    }
}
