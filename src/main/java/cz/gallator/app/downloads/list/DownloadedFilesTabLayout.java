/*
 * Holds one category's file list inside the downloads pager. loadCategory queues a LoadTask on a
 * static single-thread executor, and showItems fills the existing adapter or, on the first call,
 * builds one with click handlers. A long press switches the list to multiple choice and shows the
 * activity's menu, whose actions come back through onMenuAction. Confirmed actions run through
 * applyToSelection and performAction, and clearSelection returns the list to no-choice mode.
 * Cleanup runs a CleanupTask and posts its count back to the main thread to refresh the activity.
 */
package cz.gallator.app.downloads.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;

import e.b.a.f_2;
import e.d.a.c_2;
import e.f.a.c.b0.p;

import core.common.app.analytics.Analytics;
import core.common.app.analytics.event.model.AnalyticsEvent;
import core.common.app.downloads.list.CleanupTask;
import core.common.app.downloads.list.FileAdapter;
import core.common.app.downloads.list.LoadTask;
import core.common.app.downloads.list.TabCategory;
import core.common.app.downloads.service.DownloadCallback;
import core.common.app.downloads.service.DownloadService;
import core.common.app.files.FileEntry;
import core.common.app.util.CheckedItemsUtil;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadedFilesTabLayout extends RelativeLayout {
	/**
	 * Static and therefore shared by every tab, so LoadTasks from all tabs run one at a time in
	 * the order they are submitted.
	 */
	public static final Executor executor = Executors.newSingleThreadExecutor();
	public f_2 fileList;
	public FileAdapter adapter;
	public TextView notFoundText;
	public LinearLayoutManager layoutManager;
	public DownloadedFilesActivity activity;
	public c_2 skeletonLoader;

	public DownloadedFilesTabLayout(Context context) {
		super(context);
	}

	public DownloadedFilesTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadedFilesTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * showItems reads this field to decide between reusing the adapter and creating a new one.
	 */
	private void setAdapter(FileAdapter newAdapter) {
		this.adapter = newAdapter;

		fileList.setAdapter(newAdapter);
	}

	public void loadCategory(Activity activity, TabCategory category) {
		// Re-initialize the list
		this.activity = (DownloadedFilesActivity) activity;

		if (skeletonLoader != null) {
			skeletonLoader.b();
		}

		executor.execute(new LoadTask(this.activity, this, category));
	}

	public void resetLoading() {
		if (skeletonLoader != null) {
			skeletonLoader.b();
		}
		setNotFoundTextVisibility(View.GONE);
	}

	public void onMenuAction(final int actionId) {
		// Cleanup does not depend on the selection, so it is handled before the checked positions
		// are read.
		if (actionId == R.id.cleanup) {
			p.a(activity, activity.getString(R.string.delete_failed_and_stopped_downloads), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}, (dialog, which) -> {
				// If answered YES, cleanup and refresh list
				clearSelection();
				DownloadService service = DownloadService.getInstance(getContext());
				if (service != null) {
					// The task's callback posts to the main looper so refreshList and the toast
					// run on the UI thread, with the cleaned count formatted into cleaned_x_files.
					Executors.newSingleThreadExecutor().execute(new CleanupTask(getContext(), service, count -> new Handler(Looper.getMainLooper()).post(() -> {
						try {
							if (activity == null) {
								return; // Activity is gone
							}
							activity.refreshList();
							Toast.makeText(activity, String.format(activity.getString(R.string.cleaned_x_files), count), Toast.LENGTH_LONG).show();
						} catch (final Exception e) {
							p.a(e);
						}
					})));
				}
			});

			return;
		}

		SparseBooleanArray state = fileList.getCheckedItemPositions();

		// Other actions need at least one checked position; entries whose value is false are
		// skipped below.
		if (CheckedItemsUtil.countChecked(state) < 1) {
			return;
		}

		// Example: with "a.mp4" and "b.jpg" checked the text becomes "\n\na.mp4\nb.jpg\n", which
		// is appended to the confirmation question.
		StringBuilder message = new StringBuilder("\n");
		for (int index = 0; index < state.size(); index++) {
			if (state.valueAt(index)) {
				int position = state.keyAt(index);
				FileEntry file = (FileEntry) adapter.getItem(position);
				if (file != null) {
					message.append("\n");
					message.append(file.name);
				}
			}
		}

		message.append("\n");

		String text = message.toString();
		// Remove and download ask for confirmation before acting on the captured state, while any
		// other id is applied at once.
		if (actionId == R.id.remove) {
			p.a(activity, activity.getString(R.string.are_you_sure_delete) + text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}, (dialog, which) -> applyToSelection(actionId, state));
		} else if (actionId == R.id.download) {
			p.a(activity, activity.getString(R.string.are_you_sure_download) + text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}, (dialog, which) -> applyToSelection(actionId, state));
		} else {
			applyToSelection(actionId, state);
		}
	}

	public FileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		fileList = (f_2) findViewById(R.id.files_list);
		layoutManager = new SafeLinearLayoutManager(getContext());
		fileList.setLayoutManager(layoutManager);

		skeletonLoader = p.a(fileList, R.layout.activity_file_list_row_skeleton, 12);

		notFoundText = (TextView) findViewById(R.id.not_found);
	}

	public void setNotFoundTextVisibility(int visibility) {
		if (notFoundText != null) {
			notFoundText.setVisibility(visibility);
		}
	}

	public void showItems(DownloadedFilesActivity activity, List<FileEntry> files) {
		FileAdapter adapter = getAdapter();

		// An empty list shows the not-found text; any other list hides it.
		final int emptyListDescVisibility = files.size() < 1 ? View.VISIBLE : View.GONE;
		setNotFoundTextVisibility(emptyListDescVisibility);

		if (adapter != null) {
			adapter.items = files;
			adapter.notifyDataSetChanged();
		} else {
			// Construct a new one
			adapter = new FileAdapter(activity, files, fileList, this);
			// Selection starts disabled, so plain clicks open files instead of toggling checks
			// until a long press enables it.
			adapter.selectionDisabled = true;

			adapter.onItemLongClick = (parent, view, position, item) -> {
				// Switches to multiple choice, enables selection, checks the pressed position and
				// shows the menu; returning true consumes the long press.
				fileList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				RecyclerView.Adapter parentAdapter = parent.getAdapter();
				if (parentAdapter instanceof FileAdapter) {
					((FileAdapter) parentAdapter).selectionDisabled = false;
				}
				fileList.a(position, true, true);
				activity.setMenuVisibility(View.VISIBLE);
				return true;
			};

			adapter.onItemClick = (parent, view, position, item) -> {
				if (fileList.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
					FileEntry entry = (FileEntry) item;
					if (entry != null) {
						final Context context = getContext();
						int state = entry.getState(context);
						// In no-choice mode a row opens its file only when the entry's state
						// equals 6010.
						if (state == 6010) {
							((DownloadedFilesTabRow) view).openFile();
						}
					}
				} else {
					if (this.adapter.selectionDisabled) {
						return;
					}

					// In choice mode a click flips the position's checked state.
					boolean isChecked = fileList.a(position);
					fileList.a(position, !isChecked, true);
				}
			};

			setAdapter(adapter);
		}

		p.a(getAdapter(), fileList);

		// Report what we have seen
		String analyticsEventName = activity.isModalMode() ? "offline_files_viewed" : "downloads_folder_viewed";
		AnalyticsEvent event = new AnalyticsEvent();
		event.put("count", CheckedItemsUtil.countValue(files.size()));
		Analytics.getInstance().trackEvent(activity, analyticsEventName, event);
	}

	/**
	 * Returns true for remove and download, even when remove gets a null file, and false for other
	 * ids; applyToSelection uses this to decide whether to clear the selection.
	 */
	public boolean performAction(final DownloadedFilesTabRow row, final FileEntry file, final int actionId) {
		if (actionId == R.id.remove) {
			if (file != null) {
				file.delete(getContext());
				adapter.remove(file);
			}
			return true;
		} else if (actionId == R.id.download) {
			if (row != null) {
				// A download uses the row when one is found, and otherwise starts on the file
				// itself with no callback.
				row.startDownload();
			} else {
				file.startDownload((Context) activity, (DownloadCallback) null, (Uri) null);
			}
			return true;
		}

		return false;
	}

	public final void applyToSelection(final int actionId, final SparseBooleanArray state) {
		boolean removed = false;

		// Walks from the highest checked position down, so removing an item never shifts a lower
		// position that is still unprocessed; with 1 and 3 checked, 3 goes first and 1 still
		// points at its file.
		for (int index = state.size() - 1; index >= 0; index--) {
			if (!state.valueAt(index)) {
				continue;
			}

			int position = state.keyAt(index);
			FileEntry file = (FileEntry) adapter.getItem(position);

			if (file == null) {
				continue;
			}

			final DownloadedFilesTabRow row = (DownloadedFilesTabRow) layoutManager.d(position);

			if (performAction(row, file, actionId)) {
				removed = true;
			}
		}

		// The selection is cleared and the menu hidden only when at least one action reported
		// true.
		if (removed) {
			clearSelection();
			activity.setMenuVisibility(View.GONE);
		}
	}

	public void clearSelection() {
		// Is a no-op before inflation or before the first showItems call.
		if (fileList == null || adapter == null) {
			return;
		}

		fileList.a();

		for (int index = 0; index < fileList.getChildCount(); index++) {
			View child = fileList.getChildAt(index);

			if (child instanceof DownloadedFilesTabRow) {
				final DownloadedFilesTabRow row = (DownloadedFilesTabRow) child;
				// Only rows currently attached as children are reset here.
				row.resetState();
				row.setChecked(false);
			}
		}

		fileList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		// Disabling selection again makes later clicks open files instead of toggling checks.
		adapter.selectionDisabled = true;
	}
}
