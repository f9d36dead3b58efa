/*
 * Base fragment for the app's screens, with helpers that reach the hosting activity and style its
 * action bar and toolbar. While it exists, it registers a FragmentResumeListener on the activity's
 * fragment manager, so each back stack change reports to onFragmentVisibilityChanged whether this
 * fragment is the visible one in the container. onCreate adds the listener and onDestroy removes
 * it, and listenerAttached records which of the two ran last.
 */
package app.filelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.log.Logger;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;

import java.util.ArrayList;

public abstract class BaseGallatorFragment
		extends Fragment {

	public static final int NO_TYPE = 0;

	public ProgressDialog progressDialog;
	public boolean listenerAttached = false;

	public abstract String getAnalyticsName();

	public GallatorFragmentActivity getGallatorActivity() {
		Activity activity = getActivity();
		// Returns null when there is no activity or the host is of another type, so callers must
		// check the result.
		return activity instanceof GallatorFragmentActivity ? (GallatorFragmentActivity) activity : null;
	}

	/** Handles a back press; true when the fragment took it, so the activity goes no further. */
	public boolean handleBackPressed() {
		return false;
	}

	public void popToRoot() {
		// Nothing is popped without a GallatorFragmentActivity host.
		FragmentActivity currentActivity = getGallatorActivity();
		if (currentActivity != null) {
			// Pops the whole back stack to the root.
			currentActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Also replaces the up indicator with the standard back arrow in the bright colour; SRC_ATOP
	 * keeps the arrow's shape and fills it with that colour. When the host is not an
	 * AppCompatActivity, it only logs.
	 */
	public void setBackArrowVisible(boolean visible) {
		final Activity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity compatActivity = (AppCompatActivity) activity;
			ActionBar actionBar = compatActivity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(visible);
				final Drawable backArrow = AppCompatResources.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
				backArrow.setColorFilter(ContextCompat.getColor(activity, R.color.bright), PorterDuff.Mode.SRC_ATOP);
				actionBar.setHomeAsUpIndicator(backArrow);
			}
		} else {
			Logger.log(Logger.DEFAULT, "Attempted to set toolbar on non-AppCompatActivity: " + activity);
		}
	}

	public void setTitleResource(int resId) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setTitle(resId);
		}
	}

	/**
	 * Null toolbars are ignored. The title colour is set before the toolbar becomes the support
	 * action bar.
	 */
	public void setupToolbar(Toolbar toolbar) {
		if (toolbar == null) {
			return;
		}
		final Activity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity compatActivity = (AppCompatActivity) activity;
			toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.bright));
			compatActivity.setSupportActionBar(toolbar);
		} else {
			Logger.log(Logger.DEFAULT, "Attempted to set toolbar on non-AppCompatActivity: " + activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only file detail fragments have an options menu.
		setHasOptionsMenu(this instanceof app.filedetail.FileDetailFragment);

		FragmentActivity activity = getGallatorActivity();
		// listenerAttached prevents duplicate registration across repeated onCreate calls. It is
		// reset in onDestroy, so the listener is re-added if the fragment is created again.
		if (activity != null && !listenerAttached) {
			activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
			listenerAttached = true;
		}
		// Registration happens before super.onCreate, so the listener is in place for the rest of
		// creation.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FragmentActivity activity = getGallatorActivity();
		if (activity != null) {
			// Removed on destroy so that the activity's manager no longer calls back into a dead
			// fragment.
			activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
			listenerAttached = false;
		}
	}

	/**
	 * One listener per fragment, created at construction, so the add in onCreate and the remove in
	 * onDestroy refer to the same instance.
	 */
	public final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentResumeListener(this);

	/**
	 * Called by FragmentResumeListener with the container's current fragment, which may be null,
	 * and whether that fragment is this one and visible; empty by default.
	 */
	public void onFragmentVisibilityChanged(final Fragment topFragment, final boolean isOldFragmentResumed) {
	}
}
