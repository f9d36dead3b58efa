/*
 * A collapsible search field with three parts: a search icon that opens the input, a clear button
 * that empties it, and an edit text whose submission reports a lowercased query. Opening or
 * closing the input also shows or hides the content-type filter of the files fragment, reached
 * through the SearchActiveListener. Closing resets that filter and the fragment's search query.
 * submitSearch hides the keyboard, passes the query to the SearchCallback, collapses the field for
 * an empty query and stores the query in the home activity's search state.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import search.SearchState;

import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import app.ui.KeyboardUtils;

import app.myfiles.MyFilesCallbacks;

import app.login.LoginKeyListener;

import app.rename.FocusListener;

import app.ui2.ClickListener;
import app.ui2.ContentTypeHost;
import app.ui2.SearchTextWatcher;

public class SearchQueryView extends LinearLayout {
    public static final int DEFAULT_STATE = 0;
    public View searchContainer;
    public View inputContainer;
    public EditText searchInput;
    public View searchIcon;
    public SearchCallback searchCallback;
    public SearchActiveListener activeListener;

    public SearchQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView;

        rootView = LinearLayout.inflate(context, R.layout.v3_search_query_view, this);
        searchContainer = rootView.findViewById(R.id.search_container);
        inputContainer = rootView.findViewById(R.id.search_input_container);
        searchInput = (EditText) rootView.findViewById(R.id.search_input);
        searchIcon = rootView.findViewById(R.id.search_icon);

        // The clear button and the icon each get a ClickListener bound to this view, told apart by
        // a different integer.
        rootView.findViewById(R.id.search_clear_input).setOnClickListener(new ClickListener(this, 0));
        searchIcon.setOnClickListener(new ClickListener(this, 1));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnKeyListener(new LoginKeyListener(this));
    }

    /**
     * Clearing also submits, so the callback receives an empty query and the field collapses.
     */
    public static void onClearClicked(SearchQueryView searchView, View clickedView) {
        searchView.searchInput.setText("");
        searchView.setSearchInputContainerVisible(false);
        searchView.searchIcon.setVisibility(View.VISIBLE);
        searchView.submitSearch();
    }

    public static void onSearchIconClicked(SearchQueryView searchView, View clickedView) {
        searchView.setSearchInputContainerVisible(true);
        searchView.searchIcon.setVisibility(View.GONE);

        Context context = clickedView.getContext();
        EditText input = searchView.searchInput;

        // The input takes focus before the soft keyboard is requested for it.
        if (context != null && input != null) {
            input.requestFocus();
            input.setFocusableInTouchMode(true);
            ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(input, 1);
        }
    }

    public void clearSearch() {
        this.setSearchInputContainerVisible(false);
        this.searchIcon.setVisibility(View.VISIBLE);
        this.searchInput.setText("");
        // Focus is dropped before the keyboard is hidden, so the field stops editing.
        this.searchInput.clearFocus();
        KeyboardUtils.hideKeyboard(getContext(), this.searchInput);
    }

    public void submitSearch() {
        this.searchInput.clearFocus();

        KeyboardUtils.hideKeyboard(getContext(), this.searchInput);

        // The text is lowercased with the default locale, and the callback gets this form rather
        // than the raw text.
        String query = this.searchInput.getText().toString().toLowerCase();

        if (this.searchCallback != null) {
            // The callback runs before the collapse, so an empty query is reported too.
            this.searchCallback.onQuerySubmitted(query);
        }

        if (query.length() < 1) {
            // clearSearch does not submit again, so collapsing here does not loop back into this
            // method.
            this.clearSearch();
        }

        Context context = this.getContext();

        SearchState state = null;

        // The query is stored only when the view lives in a HomepageActivityV3 whose
        // recentFragments state is non-null.
        if (context instanceof HomepageActivityV3) {
            HomepageActivityV3 activity;
            activity = (HomepageActivityV3) context;
            state = activity.recentFragments;
        }

        if (state != null) {
            state.text = query;
        }
    }

    private void setSearchInputContainerVisible(boolean visible) {
        this.inputContainer.setVisibility(visible ? VISIBLE : GONE);

        if (this.activeListener != null) {
            // activeListener must be a MyFilesCallbacks whose fragment has a controller. Without
            // an active listener, only the input changes.
            MyFilesFragment fragment = ((MyFilesCallbacks) this.activeListener).fragment;

            ContentTypeHost contentTypeHost = fragment.controller;
            contentTypeHost.setContentTypeFilterVisible(visible);

            if (!visible) {
                ContentTypeFilterView filterView = contentTypeHost.getContentTypeFilterView();

                // selectValue(null) highlights the filter item whose value is null, if there is
                // one.
                filterView.selectValue(null);
                fragment.fileQuery.searchQuery = null;
            }
        }
    }

    public SearchQueryView setQuery(String query) {
        // A null or empty query collapses the field without touching its text, and any other query
        // replaces the text. The method returns this for chaining.
        if (query == null || query.length() < 1) {
            this.setSearchInputContainerVisible(false);
            this.searchIcon.setVisibility(View.VISIBLE);
        } else {
            this.setSearchInputContainerVisible(true);
            this.searchIcon.setVisibility(View.GONE);
            this.searchInput.setText(query);
        }

        return this;
    }

    public View getSearchButton() {
        return this.searchIcon;
    }

    public View getSearchContainer() {
        return this.searchContainer;
    }

    /**
     * Returns the raw text, not the lowercased form that submitSearch reports.
     */
    public String getText() {
        return this.searchInput.getText().toString();
    }

    public void setOnFocusOrClickListener(OnClickListener listener) {
        this.searchInput.setOnFocusChangeListener(new FocusListener(this, listener));
        // This replaces the icon listener set in the constructor, so afterwards a tap on the icon
        // only calls the given listener with this view.
        this.searchIcon.setOnClickListener(v -> listener.onClick(this));
    }

    public void setOnSearchCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    public void setSearchActiveCallback(SearchActiveListener listener) {
        activeListener = listener;
    }

    public interface SearchCallback {
        void onQuerySubmitted(String query);
    }

    public interface SearchActiveListener {

    }
}
