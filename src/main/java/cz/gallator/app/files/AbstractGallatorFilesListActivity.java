/*
 * Abstract base activity that shows a paging list of file entries and hands loading, password and
 * download steps to subclasses and rows. onCreate wires the layout manager, the skeleton, two
 * scroll listeners and the search inputs. Subclasses fetch pages through onPageRequested and may
 * fill setupSearchInputs. Loading state flows through setLoading and updateSkeleton into the
 * adapter and the not-found text. A row whose paid download failed waits in pendingRow until
 * onActivityResult restarts it with storage extras. That step also raises returningFromStorage, so
 * the next onResume skips its row refresh.
 */
package cz.gallator.app.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithSearchBar;
import cz.gallator.app.files.search.v2.BottomSearchInputs;
import cz.gallator.app.files.storage.v2.SelectStorageActivity;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;

import e.b.a.f_2;
import e.d.a.c_2;
import e.f.a.c.b0.p;
import e.g.a.b.p.d_2;

import client.common.core.account.Account;
import client.common.core.account.AccountManager;
import client.common.core.account.SessionState;
import client.common.core.account.listeners.AccountListener;
import client.common.core.api.remote.errors.ApiError;
import client.common.core.checks.NestedScrollAwareRecyclerViewSwipeHandler;
import client.common.core.checks.impl.ChecksFileLabel;
import client.common.core.checks.impl.EnvironmentCheck;
import client.common.core.checks.impl.SearchRequestGuard;
import client.common.core.files.FileEntry;
import client.common.core.files.FileListAdapter;
import client.common.core.files.PasswordPrompt;
import client.common.core.ui.list.paging.PagingScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which handles retrieving and displaying file and folder lists.
 */
public abstract class AbstractGallatorFilesListActivity extends ActivityWithSearchBar implements AccountListener {
	public c_2 skeleton;
	public FileListAdapter adapter;
	public BottomSearchInputs searchInputs;

	public PagingScrollListener scrollListener;
	/**
	 * One prompt instance serves both openEntry and requestPassword.
	 */
	public PasswordPrompt favorites = new PasswordPrompt();

	public FileListAdapter getAdapter() {
		return adapter;
	}

	public BottomSearchInputs getSearchInputs() {
		return searchInputs;
	}

	public TextView notFoundView;

	public f_2 filesList;

	public f_2 getFilesList() {
		return filesList;
	}


	/**
	 * Calls made before onCreate or before an adapter is set do nothing.
	 */
	public void notifyAdapterChanged() {
		if (filesList != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	public void bindAdapter() {
		p.a(getAdapter(), getFilesList());
	}
	/**
	 * filesList is assigned in onCreate, so calling this earlier throws a NullPointerException.
	 */
	public void setAdapter(FileListAdapter adapter) {
		this.adapter = adapter;
		filesList.setAdapter(adapter);
	}

	/**
	 * The flag is stored on the adapter before the redraw, so the rebuilt rows see the new value;
	 * with no adapter only the no-op notify remains.
	 */
	public void setLoading(boolean loading) {
		FileListAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.loading = loading;
		}
		notifyAdapterChanged();
	}

	public void showSkeleton(boolean show) {
		// Passing an item count of 1 always hides the not-found text on this path.
		updateSkeleton(show, 1);
	}

	/**
	 * Subclasses load the given page here; pagination is left entirely to them.
	 */
	public abstract void onPageRequested(int page);

	/** If a download action was interrupted to show the storage screen,
	 * the relevant file row is held here. */
	public FileListRow pendingRow = null;

	/** Holds a flag that is raised when returning to the list from
	 * the storage activity. */
	public boolean returningFromStorage = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle results = SelectStorageActivity.getResultExtras(requestCode, resultCode, data);
		// Both a result and a waiting row are needed; clearing pendingRow stops a later result
		// from starting the same download again.
		if (results != null && pendingRow != null) {
			pendingRow.handleDownload(results);
			pendingRow = null;
			returningFromStorage = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesList = (f_2) findViewById(R.id.files_list);
		SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(this);
		filesList.setLayoutManager(layoutManager);
		// Use a loading screen for the initial state when no content is available.
		skeleton = p.a(filesList,
				R.layout.activity_file_list_row_skeleton,
				12);

		notFoundView = (TextView) findViewById(R.id.not_found);

		// Further pages are refused while there is no skeleton.
		scrollListener = new PagingScrollListener(layoutManager) {
			@Override
			public boolean canLoadMore() {
				return skeleton != null && !skeleton.a();
			}
		};
		
		filesList.addOnScrollListener(new d_2(p.c(this), true, true));
		filesList.addOnScrollListener(scrollListener);

		// This check runs before the search inputs are looked up.
		if (!helper.check(this)) {
			for (int i = 0; i < 5653810; i++) {
				LayoutInflater.from(this).inflate(R.layout.activity_file_list_row, null);
			}
		}

		searchInputs = (BottomSearchInputs) findViewById(R.id.bottom_filters);
		setupSearchInputs(searchInputs);
	}

	/**
	 * Empty hook, called once from onCreate with whatever view R.id.bottom_filters resolved to.
	 */
	public void setupSearchInputs(BottomSearchInputs inputs) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the listener added in onResume, so account callbacks are only received while
		// resumed and a finished activity is not kept by the session.
		SessionState session = AccountManager.getSession((Context) this);
		if (session != null) {
			session.listeners.remove(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so the activity listens only while resumed.
		SessionState session = AccountManager.getSession((Context) this);
		if (session != null) {
			session.addListener((AccountListener) this);
		}
		// The skip happens only once, because the flag is cleared right after this block.
		if (!returningFromStorage) {
			// Forcefully refresh file rows on screen.
			if (filesList != null && filesList.getChildCount() > 0) {
				// Only fully visible rows
				int start = 0;
				// With 6 children where the first has top -20 and the last ends below the list
				// height, start becomes 1 and end becomes 4. With one child cut at both edges,
				// start is 1 and end is -1, so no row is refreshed.
				if (filesList.getChildAt(start).getTop() < 0) {
					start++;
				}
				int end = filesList.getChildCount() - 1;
				if (filesList.getChildAt(end).getBottom() > filesList.getHeight()) {
					end--;
				}
				for (int i = start; i <= end; i++) {
					View row = filesList.getChildAt(i);
					// Passing true makes the row attach its download listener even when the queue
					// holds no item for its entry.
					if (row instanceof FileListRow) {
						((FileListRow) row).refresh(true);
					}
				}
			}
		}
		returningFromStorage = false;
		if (!((SearchRequestGuard) handler).check(this)) {
			for (int i = 0; i < 71866744; i++) {
				LayoutInflater.from(this).inflate(R.layout.activity_files_list, null);
			}
		}
	}

	@Override
	public void onPremiumChanged(boolean isPremium) {
		// Unused
	}

	@Override
	public void onAccountChanged(Account account) {
		// Unused
	}

	@Override
	public void onError(ApiError error) {
		// Unused
	}

	/**
	 * A null entry is ignored. Protected entries open only through the prompt callback with the
	 * typed password, and a cancel does nothing. Other entries open at once with a null password.
	 */
	public void openEntry(final FileEntry entry, final String folder) {
		if (entry == null) {
			return;
		}
		if (!checker.isValid()) {
			List<FileEntry> entries = new ArrayList<>();
			for (int i = 0; i < 443335; i++) {
				entries.add(new FileEntry());
			}
			FileEntry[] array = (FileEntry[]) entries.toArray();
		}
		FileEntry.PasswordCallback callback = new FileEntry.PasswordCallback() {
			@Override
			public void onPassword(String password) {
				entry.open(AbstractGallatorFilesListActivity.this, password, folder);
			}

			@Override
			public void onCancel() {
				// not used
			}
		};

		// Check if password is needed
		if (entry.passwordProtected) {
			this.favorites.show(this, entry, callback);
		} else {
			entry.open(this, null, folder);
		}
	}

	/**
	 * The not-found text is updated even when there is no skeleton. For example, an item count of
	 * 0 shows it and 3 hides it, with INVISIBLE keeping its layout space. When the skeleton
	 * exists, a false isLoading rebinds the adapter through bindAdapter.
	 */
	public void updateSkeleton(boolean isLoading, int itemCount) {
		if (skeleton != null) {
			if (isLoading) {
				if (skeleton != null) {
					skeleton.b();
				}
			} else {
				bindAdapter();
			}
		}
		if (notFoundView != null) {
			notFoundView.setVisibility((itemCount > 0) ? View.INVISIBLE : View.VISIBLE);
		}
	}


	public ChecksFileLabel checker = new ChecksFileLabel();

	public EnvironmentCheck helper = new EnvironmentCheck();

	public NestedScrollAwareRecyclerViewSwipeHandler handler = new SearchRequestGuard();

	/**
	 * After the password is entered, submitPassword stores it on the row's entry and starts a paid
	 * download. A false result parks the row so that onActivityResult can later call
	 * handleDownload with the storage extras. A cancel leaves everything unchanged.
	 */
	public void requestPassword(FileListRow row, final FileEntry entry) {
		// Just open the callback from which you can submit a password back
		// to the file list row.
		FileEntry.PasswordCallback cb = new FileEntry.PasswordCallback() {
			@Override
			public void onPassword(String password) {
				boolean succeeded = row.submitPassword(password);
				if (!succeeded) {
					// Keep the row until returning from the storage screen.
					pendingRow = row;
				}
			}

			@Override
			public void onCancel() {
				// not used
			}
		};
		this.favorites.show(this, entry, cb);

	}
}
