package cz.gallator.app.files;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.files.likebox.LikeboxIndicator;
import cz.gallator.app.files.myfiles.MyFilesListActivity;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;

import d.b.l.a.a;

import e.f.a.c.b0.p;

import client.common.core.Auth;
import client.common.core.api.remote.ApiClient;
import client.common.core.api.remote.Favorites;
import client.common.core.downloads.DownloadItem;
import client.common.core.downloads.tasks.Download;
import client.common.core.downloads.tasks.DownloadListener;
import client.common.core.downloads.tasks.DownloadQueue;
import client.common.core.files.AddFavoriteCallback;
import client.common.core.files.FileEntry;
import client.common.core.files.model.FavoritesHolder;
import client.common.core.ui.CheckedItemsUtil;
import client.common.core.ui.list.swipe.SwipeRow;

import java.util.Locale;

/**
 * Represents a row in a file list.
 */
public class FileListRow extends SwipeRow<FileEntry> implements DownloadListener, Checkable {
	public TextView favoriteButton;
	/**
	 * Text display of the file's title.
	 */
	public TextView title;
	
	/**
	 * Text display of the file's details and size.
	 */
	public TextView sizeText;
	
	public ImageView visibilityIcon;
	
	/**
	 * Shortcut download button.
	 */
	public ImageView downloadButton;
	
	public ProgressBar progressBar;

	public TextView progressText;

	/**
	 * The current related FileEntry.
	 */
	public FileEntry entry;
	
	/**
	 * Retain any previous entry that was indicated by this row in order to remove
	 * its download listener when the row is reused for another entry.
	 */
	public FileEntry previousEntry;

	public AbstractGallatorFilesListActivity activity;
	
	/**
	 * Visual indication for whether the file has a password.
	 */
	public ImageView passProtectedArchiveIcon;
	public TextView passProtectedFileText;


	
	/**
	 * Stored drawables for visibility icons.
	 */
	public Drawable publicIcon, privateIcon, linkIcon;


	/**
	 * Visual indication for whether the file is in favorites.
	 */
	public View favoritedIcon;

	public boolean checked = false;

	public GallatorImageViewSkeleton icon;

	public LikeboxIndicator ratingIndicator;

	/**
	 * Sets the background of the row to match the selected state.
	 */
	private void handleRowChecked(boolean checked) {
		if (checked) {
			CheckedItemsUtil.setBackground(this, R.drawable.selected_list_item);
		} else {
			CheckedItemsUtil.setBackground(this, R.drawable.grey_list_item);
		}
	}

	/**
	 * Attempts to submit a password string to begin a paid download.
	 */
	public boolean submitPassword(String password) {
		// Without a bound entry there is nothing to download.
		if (entry == null) {
			return false;
		}
		entry.setPassword(password);
		return checkPaid();
	}
	
	@Override
	public void toggle() {
		this.checked = !checked;
		handleRowChecked(this.checked);
	}

	/**
	 * Starts downloading the current entry; bundle holds download extras.
	 */
	public void handleDownload(Bundle bundle) {
		if (entry == null) {
			return;
		}
		entry.startDownloadWithExtras(activity, this, bundle);
	}

	/**
	 * Any value at or above 0.999999 counts as finished: the progress views are hidden and the
	 * download icon is restored. Otherwise the download button is hidden while progress shows.
	 */
	private void setProgress(float progress) {
		if (progressBar != null && progressText != null) {
			if (progress >= 0.999999f) {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				setDownloadButtonResource(R.drawable.ic_vector_download);
				setDownloadButtonContentDescription(R.string.download_fast);
			} else {
				// For example, 0.426 is shown as "43%". Locale.US keeps the digits ASCII on every
				// device.
				progressText.setText(String.format(Locale.US, "%d%%", Math.round(progress * 100.0f)));
				progressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);
				setDownloadButtonResource(-1);
			}
		}
	}

	@Override
	public void bind(Activity activity, FileEntry entry) {
		// The old entry is kept so refresh() can remove this row as its download listener after
		// recycling.
		previousEntry = this.entry;
		this.entry = entry;
		this.activity = (AbstractGallatorFilesListActivity) activity;

		if (activity instanceof MyFilesListActivity) {
			// Show a different icon based on the file status & set visibility precisely,
			// we could be getting a recycled instance with other visibility
			if(publicIcon == null) {
				publicIcon = a.c(activity, R.drawable.ic_vector_public);
			}
			if(privateIcon == null) {
				privateIcon = a.c(activity, R.drawable.ic_vector_private);
			}
			if(linkIcon == null) {
				linkIcon = a.c(activity, R.drawable.ic_vector_link);
			}
			
			String vis = entry.visibility;
			// Throws if visibility is null. Any other value leaves the drawable that was last set,
			// which on a recycled row can belong to a different entry.
			switch(vis){
				case "public_file":{
					visibilityIcon.setImageDrawable(publicIcon);
					break;
				}
				case "private_file":{
					visibilityIcon.setImageDrawable(privateIcon);
					break;
				}
				
				case "with_link":{
					visibilityIcon.setImageDrawable(linkIcon);
					break;
				}
			}
			
			// Visibility is always set on both branches, because recycled rows may carry the other
			// state.
			visibilityIcon.setVisibility(View.VISIBLE);
		}
		else{
			visibilityIcon.setVisibility(View.GONE);
		}
		
		title.setText(entry.name);
		StringBuilder builder = new StringBuilder();
		String author = entry.author;
		// Pieces are joined with " | ", and the size always comes last. Example: "author | details
		// | size".
		if (author != null && author.length() > 0) {
			builder.append(entry.author);
			builder.append(" | ");
		}
		// Video and audio show a duration; every other type shows details.
		if (!"video".equals(entry.type) && !"audio".equals(entry.type)) {
			String details = entry.getDetails();
			// Assumes getDetails and getDuration never return null.
			if (details.length() > 0) {
				builder.append(details);
				builder.append(" | ");
			}
		} else {
			String duration = entry.getDuration();
			if (duration.length() > 0) {
				builder.append(duration);
				builder.append(" | ");
			}
		}
		sizeText.setText(builder.append(entry.getSize()).toString());

		ratingIndicator.setRating(entry.rating, true);

		downloadButton.setOnClickListener((View button) -> {
			// Reads this.entry at click time, not the captured argument, so it follows rebinds and
			// the ground-truth swap in refresh().
			if( this.entry == null) {
				p.c("FileHostApp", "onDownloadActionButtonClicked - unable to download null item");
			} else {
				Context ctx = getContext();
				// 6008 and 6009 open the downloads screen, 6010 opens the file, 6014 starts a
				// download with no extras, and any other state asks for a password.
				switch (this.entry.getDownloadState(ctx)) {
					case 6008:
					case 6009:
						this.entry.openDownloads(this.activity);
						break;
					case 6010:
						this.entry.openFile(this.activity);
						break;
					case 6014:
						handleDownload(null);
						break;
					default:
						this.activity.requestPassword(this, this.entry);
						break;
				}

			}
		});

		String imageUrl = entry.imageUrl;
		this.icon.setImageFromUrl(imageUrl);
		this.passProtectedArchiveIcon.setVisibility((entry.archivePasswordProtected && !entry.passwordProtected)
				? View.VISIBLE : View.GONE);
		this.passProtectedFileText.setVisibility(entry.passwordProtected ? View.VISIBLE : View.GONE);

		// Resets to the idle state first; refresh() then lets live download callbacks repaint
		// progress.
		setProgress(1.0f);
		refresh(false);
	}

	/**
	 * Ensures the row state reflects current request
	 * inner data, favorite status and download progress.
	 */
	public void refresh(boolean force) {
		if (entry == null) {
			return;
		}
		// Favorites are only checked for a signed-in user.
		if (Auth.getUser(this.activity) != null) {
			@SuppressWarnings("null")
			Favorites status = ApiClient.get(this.activity).favorites;
			setFavorited(status != null && status.contains(entry));
		}
		if (previousEntry != null) {
			// Stop listening to the downloads of the entry this row showed before.
			previousEntry.removeDownloadListener(this.getContext(), this);
		}
		// Whatever the result, attach new observers from this point on.
		DownloadQueue downloaderHandle = DownloadQueue.get(getContext());
		// The queue's item is preferred, because it holds the most recent copy of the entry.
		DownloadItem groundTruth = downloaderHandle == null ? null :
				downloaderHandle.find(entry.id);
		if (groundTruth != null) {
			// Force the latest version of the entry in case it has been refreshed.
			entry = groundTruth.entry;
			if (entry != null) {
				// Repaint the row UI (including progress) to new state, then listen for more updates.
				entry.addDownloadListener(getContext(), this);
			}
		} else if (force) {
			// No download state, but we can still force-listen.
			if (entry != null) {
				entry.addDownloadListener(getContext(), this);
			}
		}
	}

	private void setFavorited(boolean favorited) {
		favoritedIcon.setVisibility(favorited ? View.VISIBLE : View.GONE);
		// ARGB colors: an opaque highlight for favorited, opaque grey otherwise.
		favoriteButton.setBackgroundColor(favorited ? 0xFF7B255B : 0xFFBBBBBB);
	}

	//region Download progress callback
	@Override
	public void onProgress(Download download, float progress, long current, long max) {
		// Assumes max is above 0. If max is 0, the result is NaN or infinity, and an infinite
		// value would show the finished state.
		float progressPct = (float) current / (float) max;
		setProgress(progressPct);
	}

	@Override
	public void onCancelled(Download download) {
		setProgress(1.0f);
	}


	@Override
	public void onCompleted(Download download) {
		setProgress(1.0f);
		setDownloadButtonResource(R.drawable.ic_vector_open);
		setDownloadButtonContentDescription(R.string.open);
		CheckedItemsUtil.notifyDownloadCompleted(activity);
	}

	@Override
	public void onStopped(Download download) {
		setProgress(1.0f);
	}

	@Override
	public void onQueued(Download download) {
		setProgress(0.0f);
	}

	@Override
	public void onPaused(Download download) {
		setProgress(1.0f);
		setDownloadButtonResource(R.drawable.ic_vector_resume);
		setDownloadButtonContentDescription(R.string.resume);
	}

	@Override
	public void onStarted(Download download) {
		setProgress(0.0f);
	}

	@Override
	public void onError(Download download, int code, String message) {
		setProgress(1.0f);
		// Errors are shown only when the download asks for them.
		if (download.showErrors) {
			CheckedItemsUtil.showDownloadError(activity, code, message,
					entry);
		}
	}

	/**
	 * Starts a paid download of the current entry, reported to this row.
	 */
	public boolean checkPaid() {
		// Assumes entry is not null; submitPassword checks this before calling.
		return entry.startDownload(activity, Download.Type.Paid, this);
	}

	/**
	 * Shows the download button with the given icon, or hides it for -1.
	 */
	private void setDownloadButtonResource(int resId) {
		if (downloadButton == null) {
			return;
		}
		// INVISIBLE is used instead of GONE so the row layout does not shift while progress shows.
		if (resId == -1) {
			downloadButton.setVisibility(View.INVISIBLE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setImageResource(resId);
		}
	}

	private void setDownloadButtonContentDescription(int resId) {
		if (downloadButton != null) {
			downloadButton.setContentDescription(getContext().getString(resId));
		}
	}

	/**
	 * Removes any unneeded icon association due to the fact entries are view-recycled.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drawables are dropped on detach and loaded again lazily in bind().
		publicIcon = privateIcon = linkIcon = null;
	}
	//endregion

	//region Constructors

	public FileListRow(Context context) {
		super(context);
	}
	public FileListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileListRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		title.setEllipsize(TextUtils.TruncateAt.END);
		visibilityIcon = (ImageView) findViewById(R.id.visibility);
		sizeText = (TextView) findViewById(R.id.size);
		favoritedIcon = (View) findViewById(R.id.is_favorited);
		icon = (GallatorImageViewSkeleton) findViewById(R.id.icon);
		passProtectedArchiveIcon = (ImageView) findViewById(R.id.pass_protected_archive);
		passProtectedFileText = (TextView) findViewById(R.id.pass_protected_file);
		ratingIndicator = (LikeboxIndicator) findViewById(R.id.rating);
		downloadButton = (ImageView) findViewById(R.id.download);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress);
		favoriteButton = (TextView) findViewById(R.id.favorite);
		// The favorite swipe control is hidden on the user's own files screen.
		favoriteButton.setVisibility(getContext() instanceof MyFilesListActivity
				? GONE : VISIBLE);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		handleRowChecked(this.checked);
	}
	//endregion

	@Override
	public void onSwipeControlClicked(int condition, View view, int position) {
		if(condition == R.id.favorite){

			if (Auth.getUser(this.activity) != null) {
				@SuppressWarnings("null")
				Favorites status = ApiClient.get(this.activity).favorites;

				// An entry that is already a favorite opens the favorites folder instead of being
				// added again.
				if(status != null && status.contains(entry)) {
					if(this.activity instanceof MyFilesListActivity) {
						FavoritesHolder folder = status.folder;
						if(folder != null) {
							((MyFilesListActivity) this.activity).loadFolder(folder.id);
						}
					} else {
						status.openFavorites(this.activity);
					}
				} else {
					AbstractGallatorFilesListActivity activity = this.activity;
					activity.showMessage(R.string.marked_as_favorite);
					entry.addToFavorites(this.activity, new AddFavoriteCallback(this));
					// The icon is marked right away instead of waiting for the server's callback.
					setFavorited(true);
				}
			}
			// The swipe is closed even when no user is signed in.
			closeSwipe();
		}
	}

	@Override
	public int[] getSwipeControlIds() {
		return new int[]{R.id.favorite};
	}

	@Override
	public int getSwipeViewRid() {
		return R.id.content;
	}

	@Override
	public int getSwipeRecyclerViewScrollRid() {
		return R.id.swipe;
	}
}
