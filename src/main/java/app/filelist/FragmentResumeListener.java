/*
 * Back stack listener that, after each change, finds the fragment in the main container and tells
 * its owner whether that fragment is the owner itself and visible.
 */
package app.filelist;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cz.gallator.app.R;

public final class FragmentResumeListener
implements FragmentManager.OnBackStackChangedListener {
	public final BaseGallatorFragment owner;

	public FragmentResumeListener(BaseGallatorFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onBackStackChanged() {
		BaseGallatorFragment owner = this.owner;
		FragmentActivity activity = owner.getGallatorActivity();
		if (activity != null) {
			Fragment topFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			boolean isVisible = false;
			// Fragment equality is identity, so only the owner instance counts; any other top
			// fragment leaves isVisible false, and without an activity no callback runs at all.
			if (topFragment != null && topFragment.equals(owner)) {
				View view = topFragment.getView();
				// same conditions as a visible fragment: added, not hidden, attached and shown
				isVisible = topFragment.isAdded() && !topFragment.isHidden() && view != null && view.getWindowToken() != null
						&& view.getVisibility() == 0;
			}
			owner.onFragmentVisibilityChanged(topFragment, isVisible);
		}
	}
}
