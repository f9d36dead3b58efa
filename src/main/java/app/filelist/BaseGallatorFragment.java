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
import androidx.fragment.app.y_2;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;

import java.util.ArrayList;

/**
 * Base fragment: toolbar helpers and a back stack listener tied to the fragment's lifecycle.
 */
public abstract class BaseGallatorFragment
		extends Fragment {

	public static final int NO_TYPE = 0;

	public ProgressDialog progressDialog;
	public boolean listenerAttached = false;

	public abstract String getAnalyticsName();

	public GallatorFragmentActivity getGallatorActivity() {
		Activity activity = I();
		return activity instanceof GallatorFragmentActivity ? (GallatorFragmentActivity) activity : null;
	}

	public boolean shouldShowToolbar() {
		return false;
	}

	public void popToRoot() {
		FragmentActivity currentActivity = getGallatorActivity();
		if (currentActivity != null) {
			y_2 fm = currentActivity.t();
			// Pops the whole back stack to the root: no name, id -1, flags 0.
			fm.y(fm.new m_2(null, -1, 0), false);
		}
	}

	public void setBackArrowVisible(boolean visible) {
		final Activity activity = I();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity compatActivity = (AppCompatActivity) activity;
			f.a_2 actionBar = compatActivity.y();
			if (actionBar != null) {
				actionBar.m(visible);
				// The back arrow is tinted bright each time the arrow is shown or hidden.
				final Drawable backArrow = b0.a_2.c_2.b(I(), R.drawable.abc_ic_ab_back_material);
				backArrow.setColorFilter(b0.a_2.b(I(), R.color.bright), PorterDuff.Mode.SRC_ATOP);
				actionBar.n(backArrow);
			}
		} else {
			Logger.log(Logger.DEFAULT, "Attempted to set toolbar on non-AppCompatActivity: " + activity);
		}
	}

	public void setTitleResource(int resId) {
		Activity activity = I();
		if (activity != null) {
			activity.setTitle(resId);
		}
	}

	public void setupToolbar(Toolbar toolbar) {
		if (toolbar == null) {
			return;
		}
		final Activity activity = I();
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity compatActivity = (AppCompatActivity) activity;
			toolbar.setTitleTextColor(b0.a_2.b(I(), R.color.bright));
			compatActivity.x().B(toolbar);
		} else {
			Logger.log(Logger.DEFAULT, "Attempted to set toolbar on non-AppCompatActivity: " + activity);
		}
	}

	@Override
	public void c0(Bundle savedInstanceState) {
		boolean isFileDetail = this instanceof app.filedetail.FileDetailFragment;
		// Only file detail fragments set this flag; when the value changes, an added and shown
		// fragment triggers F.j().
		if (O != isFileDetail) {
			O = isFileDetail;
			if (V() && !W()) {
				F.j();
			}
		}

		FragmentActivity activity = getGallatorActivity();
		// listenerAttached prevents duplicate registration across repeated c0 calls. It is never
		// reset in f0, so the listener is not re-added later.
		if (activity != null && !listenerAttached) {
			y_2 fm = activity.t();
			if (fm.m == null) {
				fm.m = new ArrayList<>();
			}
			fm.m.add(backStackListener);
			listenerAttached = true;
		}
		super.c0(savedInstanceState);
	}

	@Override
	public void f0() {
		Q = true;

		FragmentActivity activity = getGallatorActivity();
		if (activity != null) {
			ArrayList<y_2.k_2> listeners = activity.t().m;
			if (listeners != null) {
				// Removed on f0 so that the activity's manager no longer calls back into a dead
				// fragment.
				listeners.remove(backStackListener);
			}
		}
	}

	public final y_2.k_2 backStackListener = new FragmentResumeListener(this);

	public void onFragmentVisibilityChanged(final Fragment topFragment, final boolean isOldFragmentResumed) {
	}
}
