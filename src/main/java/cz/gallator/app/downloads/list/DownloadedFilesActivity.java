/*
 * Shows downloaded files in a tabbed pager, one tab per category: all, video, image, archive,
 * audio and document. A bottom action menu forwards its button clicks to whichever tab is current.
 * Row actions that need another screen are parked in pendingRow or pendingFile and finished in
 * onActivityResult. An intent extra sets modal mode, which changes the action bar, the options
 * menu and the analytics screen name. The activity listens to the session state from onCreate
 * until onDestroy, and onDestroy also drops the pager adapter's references to the activity, the
 * pager and the tabs.
 */
package cz.gallator.app.downloads.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithNavigationDrawer;
import cz.gallator.app.files.chooser.FileChooserActivity;
import cz.gallator.app.files.storage.v2.SelectStorageActivity;
import cz.gallator.app.mainmenu.MainMenuActivity;

import e.f.a.c.b0.p;

import core.common.app.account.Account;
import core.common.app.account.AccountManager;
import core.common.app.account.SessionState;
import core.common.app.analytics.Analytics;
import core.common.app.downloads.list.TabCategory;
import core.common.app.downloads.list.TabPagerAdapter;
import core.common.app.files.FileActionHelper;
import core.common.app.files.FileEntry;
import core.common.app.network.check.NetworkCheck;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DownloadedFilesActivity extends ActivityWithNavigationDrawer {
	/**
	 * Intent extra read into modalMode in onCreate; startModal sets it to true, while start leaves
	 * it absent so it reads as false.
	 */
	private static final String MODAL_EXTRA = "modal_activity";
	/**
	 * Action menu buttons keyed by their view id, filled by bindMenuButton.
	 */
	public final Dictionary<Integer, ImageView> menuButtons = new Hashtable<>();
	public final FileActionHelper actionHelper = new FileActionHelper();
	public ViewPager pager;
	public TabPagerAdapter pagerAdapter;
	public RelativeLayout menuLayout;
	/**
	 * Row waiting for a storage choice: set in prepareRowAction when the row cannot handle the
	 * option itself, then consumed and cleared in onActivityResult.
	 */
	public DownloadedFilesTabRow pendingRow = null;
	/**
	 * File waiting for a destination folder: set by chooseDestination after the chooser starts,
	 * and cleared in onActivityResult once a result is processed without an exception.
	 */
	public FileEntry pendingFile = null;
	public boolean modalMode;

	@Override
	public void setupContent() {
		setContentView(R.layout.activity_downloaded_files);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize categories data
		final List<TabCategory> categories = new ArrayList<>();
		// The order of additions is the tab order, so index 0, "all", is the tab that
		// selectFirstTab shows.
		categories.add(new TabCategory("all", R.string.category_all));
		categories.add(new TabCategory("video", R.string.category_video));
		categories.add(new TabCategory("image", R.string.category_images));
		categories.add(new TabCategory("archive", R.string.category_archive));
		categories.add(new TabCategory("audio", R.string.category_audio));
		categories.add(new TabCategory("document", R.string.category_document));

		pager = findViewById(R.id.pager);

		pagerAdapter = new TabPagerAdapter(this, pager, categories);

		// The pager keeps one page on each side of the current one alive, so neighbouring tabs are
		// not rebuilt on every swipe.
		pager.setOffscreenPageLimit(1);

		pager.setAdapter(pagerAdapter);

		final TabLayout tabLayout = findViewById(R.id.tabs);
		// Tab labels come from the pager adapter's page titles.
		tabLayout.setupWithViewPager(pager);

		menuLayout = findViewById(R.id.menu);

		bindMenuButton(R.id.remove);
		bindMenuButton(R.id.download);
		bindMenuButton(R.id.cleanup);

		// The menu stays hidden until a long press in a tab makes it visible.
		setMenuVisibility(View.GONE);

		modalMode = this.getIntent().getBooleanExtra(MODAL_EXTRA, false);

		if (modalMode && this.actionBar != null) {
			this.actionBar.c(false);
			this.actionBar.f(false);
		}

		selectFirstTab();

		// Registering lets onAccountChanged jump back to the first tab; with no session state the
		// activity neither registers here nor unregisters in onDestroy.
		final SessionState ss = AccountManager.getSessionState(this);
		if (ss != null) {
			ss.listeners.add(this);
		}
	}

	public void selectFirstTab() {
		pager.setCurrentItem(0, false);
	}

	public void hideMenu() {
		setMenuVisibility(View.GONE);
	}

	/**
	 * Refreshes list of files.
	 */
	public void refreshList() {
		// The menu is hidden because the old selection no longer applies, and re-setting the reset
		// adapter makes the pager rebuild its pages.
		setMenuVisibility(View.GONE);
		pagerAdapter.reset();
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Shows the file's options; when the row reports it did not handle the chosen option, the row
	 * is kept so a later storage-selection result can be routed back to it.
	 */
	public void prepareRowAction(final DownloadedFilesTabRow row, final FileEntry file) {
		actionHelper.showOptions(this, file, new FileEntry.OptionListener() {
			@Override
			public void onOptionSelected(final String option) {
				if (!row.handleOption(option)) {
					pendingRow = row;
				}
			}

			@Override
			public void onDismissed() {
			}
		});
	}

	@Override
	public void onAccountChanged(final Account account) {
		super.onAccountChanged(account);

		selectFirstTab();
	}

	/**
	 * Must run after menuLayout is assigned; a click passes the button's id to the current tab's
	 * onMenuAction and is ignored when there is no current tab.
	 */
	public final void bindMenuButton(final int id) {
		final ImageView button = menuLayout.findViewById(id);
		button.setOnClickListener(view -> {
			int viewId = view.getId();

			final DownloadedFilesTabLayout tab = pagerAdapter.getCurrentTab();
			if (tab != null) {
				tab.onMenuAction(viewId);
			}
		});

		menuButtons.put(id, button);
	}

	/**
	 * Sets visibility of the action menu.
	 *
	 * @param visibility View.GONE or View.VISIBLE
	 * @return true if it actually changed visibility status.
	 */
	public boolean setMenuVisibility(final int visibility) {
		// Guards calls made before onCreate has found the menu layout.
		if (menuLayout == null) {
			return false;
		}

		final int oldVisibility = menuLayout.getVisibility();

		menuLayout.setVisibility(visibility);

		// Example: a visible menu set to GONE returns true, while GONE set to GONE returns false,
		// which is what onBackPressed relies on.
		return oldVisibility != visibility;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final Bundle result = SelectStorageActivity.getResultExtras(requestCode, resultCode, data);
		// A storage-selection result takes priority; when one exists and a row is waiting, it is
		// delivered and the folder-chooser branch is skipped.
		if (result != null && pendingRow != null) {
			pendingRow.onStorageSelected(result);
			pendingRow = null;

			return;
		}

		int sdkVersion = Build.VERSION.SDK_INT;

		try {
			// 38 is the request code used when choosing the destination folder
			final List<Uri> uris = p.a(38, requestCode, resultCode, data);
			if (uris != null && uris.size() > 0) {
				// Only the first returned Uri is used; the toast shows even when no file is
				// pending.
				final Uri uri = uris.get(0);
				if (uri != null) {
					if (pendingFile != null) {
						pendingFile.moveTo(this, uri);
					}

					Toast.makeText(this, R.string.file_moved, Toast.LENGTH_SHORT).show();
				}
			}

			pendingFile = null;
		} catch (final Exception e) {
			e.printStackTrace();
			p.a(e);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press with the menu open only hides it and clears the tab's selection; a
		// back press with the menu already hidden leaves the activity.
		if (setMenuVisibility(View.GONE)) {
			final DownloadedFilesTabLayout tab = pagerAdapter.getCurrentTab();
			if (tab != null) {
				tab.clearSelection();
			}

			return;
		}

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (modalMode) {
			// The extra menu exists only in modal mode.
			getMenuInflater().inflate(R.menu.menu_downloaded_files, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean result = super.onOptionsItemSelected(item);

		// Runs after super has handled the item; a reachable network opens the main menu and
		// finishes this screen, while an unreachable one shows a message and stays.
		if (item.getItemId() == R.id.action_check_online_mode) {
			showProgress(R.string.checking_network_reachability);

			new NetworkCheck(this) {
				@Override
				public void onResult(final boolean unreachable) {
					DownloadedFilesActivity.this.hideProgress();

					if (unreachable) {
						p.a(DownloadedFilesActivity.this,
								R.string.network_unreachable, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
									}
								});
					} else {
						MainMenuActivity.start(DownloadedFilesActivity.this);
						DownloadedFilesActivity.this.finish();
					}
				}
			}.task.start();
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		Analytics.getInstance().trackScreen(this, this.modalMode ? "offline_files" : "downloads_folder");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SessionState ss = AccountManager.getSessionState(this);
		if (ss != null) {
			ss.listeners.remove(this);
		}

		// Clears the adapter's links to this activity, the pager and its tab map so it holds none
		// of them after destruction.
		if (pagerAdapter != null) {
			pagerAdapter.activity = null;
			ViewPager adapterPager = pagerAdapter.pager;
			if (adapterPager != null) {
				adapterPager.a();
				pagerAdapter.pager = null;
			}
			Map<Integer, DownloadedFilesTabLayout> tabs = pagerAdapter.tabs;
			if (tabs != null) {
				tabs.clear();
				pagerAdapter.tabs = null;
			}
			pagerAdapter = null;
		}
	}

	public boolean isModalMode() {
		return modalMode;
	}

	public static void start(final Context context) {
		// A null context makes the call a no-op, as in startModal.
		if (context == null) {
			return;
		}
		context.startActivity(new Intent(context, DownloadedFilesActivity.class));
	}

	public static void startModal(final Context context) {
		if (context == null) {
			return;
		}
		final Intent intent = new Intent(context, DownloadedFilesActivity.class);
		intent.putExtra(MODAL_EXTRA, true);
		intent.putExtra("ignoreAppManager", true);
		context.startActivity(intent);
	}

	public void chooseDestination(final FileEntry file) {
		try {
			// When the file's storage path resolves to a folder, the chooser opens there with
			// request code 38 and the file is recorded; otherwise nothing starts, and exceptions
			// are printed and passed on to p.a.
			final d.l.a.a externalFolder = p.a((Context) this, file.getStoragePath(this));

			if (externalFolder != null) {
				FileChooserActivity.startForResult(this, Uri.parse(externalFolder.d().toString()),
						1,
						false,
						true,
						false,
						38);
				pendingFile = file;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			p.a(e);
		}
	}
}
