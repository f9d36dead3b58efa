/*
 * A tab strip that, after inflation, puts a fixed right margin on each tab except the last, and
 * selects a tab by position, ignoring positions that have no tab.
 */
package cz.gallator.app.v3.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class HomepageTabLayout extends TabLayout {

    public HomepageTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Tab layout has a problem with non-filled tabs and any padding, so the spacing between tabs is set manually.
        int padding = (int) (40.0F * getContext().getResources().getDisplayMetrics().density);
        // The last tab is left out so no gap trails after it.
        for (int i = 0; i < getTabCount() - 1; i++) {
            // The TabLayout's single child is the strip that holds the tab views.
            ViewGroup tabLayoutContainer = (ViewGroup)getChildAt(0);
            View child = tabLayoutContainer.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams)child.getLayoutParams();
            layoutParams.setMargins(0, 0, padding, 0);
            child.requestLayout();
        }
    }

    public void setTabSelected(int position) {
        TabLayout.Tab tabView = getTabAt(position);
        if (tabView != null) {
            selectTab(tabView);
        }
    }

}
