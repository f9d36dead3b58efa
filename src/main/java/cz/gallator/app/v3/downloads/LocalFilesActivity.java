/*
 * Hosts a single LocalFilesFragment and adapts itself to the "modal_view" intent extra. onCreate
 * reads that extra into modalView and passes it to the fragment in its arguments bundle.
 * onCreateOptionsMenu and onResume read the same field later, so it must be set before the menu is
 * built or the screen is reported. The online-mode menu item shows a progress dialog and starts a
 * network reachability check.
 */
package cz.gallator.app.v3.downloads;

import analytics.Analytics;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.connectivity.NetworkCheckTask;

import cz.gallator.app.R;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;

import app.downloads.ui2.LocalFilesFragment;

import app.log.Logger;

import text.StringUtils;

import tracking.AnalyticsListener;

public class LocalFilesActivity extends GallatorFragmentActivity {

	public static final int defaultMode = 0;
	public boolean modalView;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_activity_local_files);

		// When the extra is missing this is false, which selects the non-modal screen name and
		// leaves the options menu empty.
		modalView = getIntent().getBooleanExtra("modal_view", false);

		ActionBar ab = getSupportActionBar();
		if (modalView && ab != null) {
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setHomeButtonEnabled(false);
		}

		Bundle params = new Bundle();
		params.putBoolean("modal_view", modalView);

		Fragment fragment = new LocalFilesFragment();
		fragment.setArguments(params);

		// A failure while committing the fragment is logged and swallowed, so onCreate finishes
		// with an empty container instead of crashing.
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment)
					.commit();
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (modalView) {
			getMenuInflater().inflate(R.menu.menu_downloaded_files, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		Analytics analytics = Analytics.getInstance();
		// The screen name follows modalView: "offline_files" in modal mode and "downloads_folder"
		// otherwise.
		String screenName = modalView ? "offline_files" : "downloads_folder";
		if (StringUtils.isEmpty(screenName)) {
			screenName = "other";
		}

		// Each listener runs in its own try, so one tracker that throws does not stop the others
		// from being called.
		for (AnalyticsListener listener : analytics.listeners) {
			try {
				listener.trackScreen(this, screenName);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is taken first and returned unchanged; the check item only adds
		// side effects.
		boolean retVal = super.onOptionsItemSelected(item);

		final int mid = item.getItemId();

		if (mid == R.id.action_check_online_mode) {
			final String message = getString(R.string.checking_network_reachability);
			try {
				// The dialog is skipped while the activity is finishing, but the reachability
				// check below still starts.
				if (!isFinishing()) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(message);
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.exception(e);
			}

			new ConnectivityTask(this).connectivityChecker.startThread();
		}

		return retVal;
	}

	/**
	 * The reachability check has answered: the progress dialog goes away.
	 */
	public void onConnectionChecked() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The reachability check started from the menu; it reports back to this screen.
	 */
	public static class ConnectivityTask extends NetworkCheckTask {
		public final LocalFilesActivity outer;

		public ConnectivityTask(LocalFilesActivity outer) {
			super(outer);
			this.outer = outer;
		}
	}
}
