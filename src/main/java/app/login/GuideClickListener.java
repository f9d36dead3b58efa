/*
 * One click listener class serves two unrelated buttons, chosen by kind. The intro guide's
 * continue button either advances the pager or, from the last page, swaps in the login form. A
 * settings button opens a folder picker instead. Each constructor fixes kind and stores its three
 * collaborators in the untyped fields, which onClick casts back according to kind.
 */
package app.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import storage.SettingsHolder;
import cz.gallator.app.R;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import app.dalnelio.GuidePagerAdapter;
import settings.SettingsFragment;

import java.util.Objects;

public final class GuideClickListener implements View.OnClickListener {
    /**
     * Only the constructors set this: 0 for the guide and 1 for settings. Because each constructor
     * pairs the kind with matching argument types, the casts in onClick line up.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DalneLioFragment fragment = (DalneLioFragment) this.first;
                ViewPager viewPager = (ViewPager) this.second;
                GuidePagerAdapter adapter = (GuidePagerAdapter) this.third;
                int startIndex = DalneLioFragment.START_INDEX;
                Objects.requireNonNull(fragment);
                // Worked example: on page 0 the next index is 1, which is below 2, so the pager
                // scrolls smoothly to page 1. On page 1 the next index is 2, which triggers the
                // switch to the login form.
                int currentItem = viewPager.getCurrentItem() + 1;
                Objects.requireNonNull(adapter);
                // past the last guide page: replace the guide with the login form
                if (currentItem >= 2) {
                    FragmentManager fragmentManager = fragment.getParentFragmentManager();
                    // When no manager is returned, the transaction is skipped but intro_completed
                    // is still logged.
                    if (fragmentManager != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Replacing in fragment_container removes the guide fragment from that
                        // container and shows LoginFormFragment in its place.
                        transaction.replace(R.id.fragment_container, new LoginFormFragment());
                        transaction.commit();
                    }
                    Analytics.getInstance().logEvent(fragment.getActivity(), "intro_completed");
                    return;
                }
                viewPager.setCurrentItem(currentItem, true);
                return;
            // Reached for kind 1, the only other value the constructors set.
            default:
                SettingsFragment settingsFragment = (SettingsFragment) this.first;
                Activity activity = (Activity) this.second;
                TextView textView = (TextView) this.third;
                // The SettingsHolder built from the activity and text view goes in as the dialog's
                // third argument; the second and fourth are null.
                MyFilesFragment.showSelectFolderDialog(settingsFragment.getActivity(), null, new SettingsHolder(activity, textView), null);
                return;
        }
    }

    public GuideClickListener(DalneLioFragment fragment, ViewPager viewPager, GuidePagerAdapter adapter) {
        this.kind = 0;
        this.first = fragment;
        this.second = viewPager;
        this.third = adapter;
    }

    public GuideClickListener(SettingsFragment fragment, Activity activity, TextView textView) {
        this.kind = 1;
        this.first = fragment;
        this.second = activity;
        this.third = textView;
    }
}
