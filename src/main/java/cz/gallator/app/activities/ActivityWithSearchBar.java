/*
 * Extends the drawer activity with a search field placed in the action bar. When the options menu
 * is created, it inflates the search layout, attaches it to the action bar and routes submitted
 * searches to onSearch, which subclasses override. It also registers the activity with the
 * NotificationCenter at that point.
 */
package cz.gallator.app.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import cz.gallator.app.R;
import cz.gallator.app.files.search.v2.SearchEditText;
import cz.gallator.app.files.search.v2.SearchEditTextWithButton;

import lib.client.core.files.search.NotificationCenter;

/**
 * Activity with the navigation drawer that also shows a search edit text in the action bar.
 */
public abstract class ActivityWithSearchBar extends ActivityWithNavigationDrawer
        implements SearchEditText.SearchCallback {

    //--------------------------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------------------------
    public SearchEditTextWithButton searchBar;

    //--------------------------------------------------------------------------------------------
    //  Getters
    //--------------------------------------------------------------------------------------------
    public SearchEditTextWithButton getSearchBar() {
        // Returns null until onCreateOptionsMenu has run, or if the inflated layout has no search
        // view.
        return searchBar;
    }

    //------------------------------------------------
    // Action bar overrides
    //------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is kept and returned unchanged; the search view does not alter it.
        boolean b = super.onCreateOptionsMenu(menu);

        // Get input search text view and add it to action bar layout
        View inflatedView = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_search, null);
        // The action bar is set up only when the search view exists in the layout.
        searchBar = (SearchEditTextWithButton) inflatedView.findViewById(R.id.search);
        if (searchBar != null) {
            actionBar.a(inflatedView);
            actionBar.d(true);
            setupSearchBar(searchBar);
        }

        NotificationCenter nc = NotificationCenter.getInstance((Context) this);
        if (nc != null) {
            // Registration happens each time the options menu is created.
            nc.register(this);
        }

        return b;
    }

    //--------------------------------------------------------------------------------------------
    // Shared search bar
    //--------------------------------------------------------------------------------------------
    public void setupSearchBar(SearchEditTextWithButton searchBar) {
        // The listener first runs its own onSearch handling, then forwards the text to this
        // activity's onSearch.
        searchBar.setCallback(new SearchEditText.ActivitySearchListener(this) {
            @Override
            public void onSearch(String text) {
                super.onSearch(text);
                ActivityWithSearchBar.this.onSearch(text);
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to act on the submitted text.
     */
    @Override
    public void onSearch(String search) {
    }


}
