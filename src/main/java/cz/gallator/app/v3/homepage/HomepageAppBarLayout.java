/*
 * An app bar that, once inflated, finds its search box and tab strip children by id and exposes
 * them through getters; both fields stay null until onFinishInflate has run.
 */
package cz.gallator.app.v3.homepage;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

import cz.gallator.app.R;
import cz.gallator.app.v3.view.SearchQueryView;

public class HomepageAppBarLayout extends AppBarLayout {

    public SearchQueryView searchView;
    public HomepageTabLayout tabsView;

    public HomepageAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchQueryView getSearchQueryView() {
        return searchView;
    }

    public HomepageTabLayout getTabsView() {
        return tabsView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        searchView = findViewById(R.id.search);
        tabsView = findViewById(R.id.tabs);
    }
}
