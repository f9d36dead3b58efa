package app.downloads.ui2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.homepage.HomepageAppBarLayout;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import tabs.TabStrip;

public abstract class HomepageTabsFragment extends BaseHomepageFragment {
    public HomepageAppBarLayout appBarLayout;

    /**
     * Maps the analytics name to a tab: "my_files" selects 0, "local_files" selects 1, anything
     * else changes nothing.
     */
    public void updateTabSelection() {
        int i;
        String analyticsName = getAnalyticsName();
        if (this.appBarLayout == null) {
            return;
        }
        // Throws if the analytics name is null, but only after the app bar check has passed.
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
    public void q0(View view, Bundle bundle) {
        HomepageAppBarLayout homepageAppBarLayout = (HomepageAppBarLayout) view.findViewById(R.id.appbar);
        this.appBarLayout = homepageAppBarLayout;
        if (homepageAppBarLayout == null) {
            return;
        }
        updateTabSelection();
        TabStrip tabsView = this.appBarLayout.getTabsView();
        // A new anonymous listener is made on each call, so the contains check below never matches
        // an earlier one and every view creation adds another listener.
        TabStrip.OnTabSelectedListener listener = new TabStrip.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabStrip.Tab tab) {
            }

            @Override
            public void onTabSelected(TabStrip.Tab tab) {
                GallatorFragmentActivity gallatorActivityInternal = HomepageTabsFragment.this.getGallatorActivityInternal();
                if (gallatorActivityInternal == null) {
                    return;
                }
                FragmentManager fragmentManager = gallatorActivityInternal.t();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                HomepageTabsFragment nextFragment;
                // Any position other than 1 opens My Files; position 1 opens local files.
                if (tab.position != 1) {
                    HomepageTabsFragment.this.I();
                    nextFragment = MyFilesFragment.newInstance();
                } else {
                    nextFragment = new LocalFilesFragment();
                }
                // The activity is told about the switch before the transaction replaces the
                // container, so it still sees the outgoing fragment as current.
                if (gallatorActivityInternal instanceof HomepageActivityV3) {
                    ((HomepageActivityV3) gallatorActivityInternal).onFragmentSwitched(gallatorActivityInternal.getCurrentFragment(), nextFragment);
                }
                transaction.h(R.id.fragment_container, nextFragment);
                transaction.d();
            }

            @Override
            public void onTabReselected(TabStrip.Tab tab) {
                HomepageTabsFragment.this.onTabReselected(tab);
            }
        };
        if (!tabsView.selectedListeners.contains(listener)) {
            tabsView.selectedListeners.add(listener);
        }
    }

    public void onTabReselected(TabStrip.Tab tab) {
    }

    public void setTabsVisible(boolean visible) {
        HomepageAppBarLayout homepageAppBarLayout = this.appBarLayout;
        if (homepageAppBarLayout == null) {
            return;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so hidden tabs take no layout space.
        homepageAppBarLayout.getTabsView().setVisibility(visible ? 0 : 8);
    }
}
