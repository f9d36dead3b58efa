/*
 * Base fragment whose helper returns the hosting activity as a HomepageActivityV3, or null when
 * the fragment is detached or hosted by another activity.
 */
package app.downloads.ui2;

import androidx.fragment.app.FragmentActivity;

import app.filelist.BaseGallatorFragment;
import cz.gallator.app.v3.homepage.HomepageActivityV3;

public abstract class BaseHomepageFragment extends BaseGallatorFragment {
    public HomepageActivityV3 getHomepageActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof HomepageActivityV3 ? (HomepageActivityV3) activity : null;
    }
}
