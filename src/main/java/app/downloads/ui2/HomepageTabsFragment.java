/*
 * Base for homepage screens that share an app bar with two tabs. After the view is created, it
 * selects the tab matching the screen's analytics name and registers a tab listener. On selection,
 * that listener builds the fragment for the chosen tab, lets the homepage activity carry state
 * from the current fragment to the next one, and swaps the new fragment into the fragment
 * container. Subclasses can react to reselection by overriding onTabReselected.
 */
package app.downloads.ui2;

import android.os.Bundle;
import android.view.View;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.homepage.HomepageAppBarLayout;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import com.google.android.material.tabs.TabLayout;

public abstract class HomepageTabsFragment extends BaseHomepageFragment {
    public HomepageAppBarLayout appBarLayout;

    public void updateTabSelection() {
        int i;
        String analyticsName = getAnalyticsName();
        if (this.appBarLayout == null) {
            return;
        }
        // Throws NullPointerException for a null analytics name, but only after an app bar has
        // been found. Names other than my_files and local_files leave the tabs unchanged.
        analyticsName.getClass();
        if (analyticsName.equals("my_files")) {
            i = 0;
        } else if (analyticsName.equals("local_files")) {
            i = 1;
        } else {
            return;
        }
        this.appBarLayout.getTabsView().setTabSelected(i);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        HomepageAppBarLayout homepageAppBarLayout = (HomepageAppBarLayout) view.findViewById(R.id.appbar);
        this.appBarLayout = homepageAppBarLayout;
        if (homepageAppBarLayout == null) {
            return;
        }
        updateTabSelection();
        TabLayout tabsView = this.appBarLayout.getTabsView();
        // A new anonymous listener is made on each call, so the tab layout's duplicate check never
        // matches an earlier one and every view creation adds another listener.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                GallatorFragmentActivity gallatorActivityInternal = HomepageTabsFragment.this.getGallatorActivity();
                if (gallatorActivityInternal == null) {
                    return;
                }
                HomepageTabsFragment nextFragment;
                // Position 1 opens local files. Every other position, including 0, opens my files.
                if (tab.getPosition() != 1) {
                    nextFragment = MyFilesFragment.newInstance();
                } else {
                    nextFragment = new LocalFilesFragment();
                }
                // Only a HomepageActivityV3 host gets the state hand-off, which runs before the
                // replace is committed. Other hosts just swap fragments.
                if (gallatorActivityInternal instanceof HomepageActivityV3) {
                    ((HomepageActivityV3) gallatorActivityInternal).restoreFragmentState(gallatorActivityInternal.getCurrentFragment(), nextFragment);
                }
                gallatorActivityInternal.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, nextFragment)
                        .commit();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                HomepageTabsFragment.this.onTabReselected(tab);
            }
        };
        tabsView.addOnTabSelectedListener(listener);
    }

    /**
     * Empty hook, called when the already selected tab is selected again.
     */
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void setTabsVisible(boolean visible) {
        HomepageAppBarLayout homepageAppBarLayout = this.appBarLayout;
        if (homepageAppBarLayout == null) {
            return;
        }
        // The values 0 and 8 are View.VISIBLE and View.GONE, so hidden tabs take no layout space.
        // Calls made before onViewCreated has found the app bar do nothing.
        homepageAppBarLayout.getTabsView().setVisibility(visible ? 0 : 8);
    }
}
