/*
 * A list row that shows one local file and reflects its download state through the
 * DownloadListener callbacks, which swap the status icon and status text. Child views are looked
 * up once in onFinishInflate, so every callback assumes inflation has finished. The owning
 * LocalFilesAdapter, stored in host, supplies the activity, the multiselect flag and item removal;
 * while host is null those paths do nothing or pass a null activity. Selection state lives in
 * checked and is mirrored to the checkbox.
 */
package cz.gallator.app.v3.downloads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

import events.RetryTaskEvent;

import app.ui.FileSizeFormatter;

import java.util.Date;
import java.util.Locale;

import app.banner.ActionClickListener;

import app.downloads.ui2.LocalFilesAdapter;

import app.api.model.FileListItem;

import app.multiselect.CheckableItemView;
import app.multiselect.SelectableItem;

import app.state.DownloadListener;

public class LocalFilesRow extends LinearLayout implements DownloadListener, CheckableItemView, SelectableItem {

	public static final int DEFAULT_VALUE = 0;

	public LocalFilesAdapter host;
	public FileListItem item;
	public FileListItem secondaryItem;

	public View contentView;
	public View moreButton;
	public TextView titleView;
	public TextView statusView;
	public ImageView statusIcon;
	public GallatorImageViewSkeleton iconView;
	public CheckBox checkBox;
	public boolean checked = false;

	/**
	 * Reaches the activity through the adapter's fragment and returns null until the adapter has
	 * set host.
	 */
	private Activity getActivity() {

		if (host == null) {
			return null;
		} else {
			return host.fragment.getActivity();
		}

	}

	public LocalFilesRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		contentView = findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		statusView = (TextView) findViewById(R.id.status);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		iconView = (GallatorImageViewSkeleton) findViewById(R.id.icon);

		moreButton = findViewById(R.id.more);
		// Clicks on the more button go to an ActionClickListener built around this row.
		moreButton.setOnClickListener(new ActionClickListener(this));

		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	@Override
	public void onCancelled(DownloadRequest item) {
		statusView.setText("");
		statusIcon.setVisibility(View.GONE);
	}

	@Override
	public void onRemoved(DownloadRequest item) {
		// Sends a retry event for the row's item and drops it from the adapter before showing the
		// trash icon.
		cancelDownload();

		setStateIcon(R.drawable.v3_ic_vector_trash);
	}

	@Override
	public void onProgress(DownloadRequest item, float speed, long progress, long max) {
		StringBuilder statusText = new StringBuilder();
		// The percentage is rounded from the ratio; for example, progress 512 of max 2048 gives
		// "25%".
		statusText.append(Math.round((float) progress / (float) max * 100)).append("%");
		// The speed suffix appears only when speed is positive; 1536 bytes per second is formatted
		// with base 1024 and shown after " - " with "/s".
		if (speed > 0) {
			statusText.append(" - ").append(FileSizeFormatter.formatSize((long) speed, 1024, true)).append("/s");
		}
		statusView.setText(statusText.toString());
	}

	@Override
	public void onPaused(DownloadRequest item) {
		setStateIcon(R.drawable.v3_ic_vector_file_state_paused);
	}

	@Override
	public void onQueued(DownloadRequest item) {
		setStateIcon(R.drawable.v3_ic_vector_file_state_running);
	}

	@Override
	public void onRunning(DownloadRequest item) {
		setStateIcon(R.drawable.v3_ic_vector_file_state_running);
	}

	@Override
	public void onCompleted(DownloadRequest item) {
		statusIcon.setImageResource(R.drawable.v3_ic_vector_file_state_downloaded);
		statusView.setVisibility(View.VISIBLE);
		// Locale.US governs only how "%s, %s" is joined; the date text comes from toLocaleString.
		Locale locale = Locale.US;
		String sizeText = this.item.getSizeText();
		long time = this.item.getDownloadTime(getContext());
		String date = null;
		// If formatting the date throws, date stays null and the status reads as the size followed
		// by ", null".
		try {
			date = new Date(time).toLocaleString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusView.setText(String.format(locale, "%s, %s", sizeText, date));

		// download completed
		FileSizeFormatter.maybeRequestReview(getActivity());
	}

	@Override
	public void onError(DownloadRequest item, int code, String message) {
		// The error dialog appears only when the request has autoRestart set; the failed icon is
		// shown in both cases.
		if (item.autoRestart) {
			FileSizeFormatter.showDownloadErrorDialog(getActivity(), code, message, this.item);
		}
		setStateIcon(R.drawable.v3_ic_vector_file_state_failed);
	}

	/**
	 * Clears the status text and shows the given icon; every state that shows an icon instead of
	 * text goes through here.
	 */
	private void setStateIcon(int drawableId) {
		statusView.setText("");
		statusIcon.setImageResource(drawableId);
		statusIcon.setVisibility(View.VISIBLE);
	}

	/* SelectableItem implementation */

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// The flag passed in is not used; visibility is read from the adapter's multiselectActive
		// instead.
		updateVisibility();
	}

	/* CheckableItem implementation */

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The field and the checkbox change together, so isChecked and the visible box stay in
		// agreement.
		this.checked = checked;

		checkBox.setChecked(checked);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public void setOnItemClickListener(View.OnClickListener listener) {
		// A listener set before inflation has assigned contentView is dropped without notice.
		if (contentView != null) {
			contentView.setOnClickListener(listener);
		}
	}

	@Override
	public void setOnItemLongClickListener(OnLongClickListener listener) {
		if (contentView != null) {
			contentView.setOnLongClickListener(listener);
		}
	}

	public void openFile() {
		item.open(getActivity());
	}

	public final void cancelDownload() {
		// Does nothing without an item; otherwise it sends code 2012, which the download service
		// routes to retryTask, and removes the item from the adapter.
		if (item == null) {
			return;
		}

		DownloadManager2 downloadManager = DownloadManager2.getInstance(getContext());

		if (downloadManager != null) {
			downloadManager.sendToService(2012, new RetryTaskEvent(item));
		}

		if (host != null) {
			host.removeItem(item);
		}
	}

	/* Download Actions */

	public boolean startPaidDownload(String password) {
		// Returns false without an item; the password is stored on the item before the paid
		// download starts with this row as its listener.
		if (item == null) {
			return false;
		}
		item.setPassword(password);
		return item.startDownload(getActivity(), DownloadRequest.DownloadType.Paid, this);
	}

	public final void updateVisibility() {
		// Until the adapter is attached there is no multiselect flag to read, so the views keep
		// their inflated visibility.
		if (host == null) { // initial not set adapters
			return;
		}
		final boolean active = host.multiselectActive;
		// The checkbox and the more button are never both visible: the checkbox shows in
		// multiselect mode and the more button otherwise.
		checkBox.setVisibility(active ? View.VISIBLE : View.GONE);
		moreButton.setVisibility(active ? View.GONE : View.VISIBLE);
	}
}
