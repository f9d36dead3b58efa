/*
 * Displays one downloaded or downloading file as a swipeable list row and keeps its title, icon,
 * status text and action button in step with the download service. The host adapter calls bind for
 * each entry; bind swaps the row's FileEntry, attaches the row to the entry the service is
 * tracking, and wires the action button. After that, DownloadStateListener callbacks rewrite the
 * button icon, its content description and the status line. The image loader calls back into the
 * row to set the icon. Swipe actions open a sheet of file operations or delete the file, and
 * report removals through the RowListener.
 */
package cz.gallator.app.downloads.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.downloads.list.swipe.SwipeRecyclerViewScroll;

import appkit.common.base.ui.util.AppLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import core.shared.base.util.CheckedItemsUtil;
import core.shared.base.download.DownloadItem;
import core.shared.base.download.list.RowListener;
import core.shared.base.download.list.sheet.MoreSheetDialog;
import core.shared.base.download.list.swipe.SwipeActionListener;
import core.shared.base.download.service.DownloadService;
import core.shared.base.download.service.DownloadState;
import core.shared.base.download.service.DownloadStateListener;
import core.shared.base.files.FileEntry;

import java.util.Date;
import java.util.Locale;

public class DownloadedFilesTabRow extends LinearLayout implements DownloadStateListener, Checkable, ImageLoadingListener, SwipeActionListener {
    public TextView title;
    public TextView sizeText;
    public ImageView icon;
    public ImageView downloadButton;
    public boolean checked = false;
    /**
     * Entry currently shown; the click handler, the state callbacks and the swipe actions all read
     * it when they run, not when they are set up.
     */
    public FileEntry item;
    /**
     * Entry the row showed before the last bind, kept only so bind can detach the row from it.
     */
    public FileEntry previousItem;
    public RowListener listener;
    public DownloadedFilesActivity activity;

    /**
     * Starts at -1, which setDownloadButtonResource treats as the hidden state.
     */
    public int buttonResource = -1;
    public SwipeRecyclerViewScroll swipeView;
    public View content;

    public DownloadedFilesTabRow(Context context) {
        super(context);
    }

    public DownloadedFilesTabRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadedFilesTabRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The layout must supply the swipe, content, title, size, icon and download views, or the
        // casts and calls below fail during inflation.
        swipeView = (SwipeRecyclerViewScroll) findViewById(R.id.swipe);
        // Registers this row as the handler for the more and delete swipe actions, which
        // onSwipeItemClick then tells apart by id.
        swipeView.setActions(this, new int[]{R.id.more, R.id.delete});

        content = findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        sizeText = (TextView) findViewById(R.id.size);
        icon = (ImageView) findViewById(R.id.icon);
        downloadButton = (ImageView) findViewById(R.id.download);
    }

    /**
     * The activity must be a DownloadedFilesActivity, because the cast below throws otherwise.
     */
    public void bind(Activity activity, RowListener listener, FileEntry item) {
        previousItem = this.item;
        this.item = item;
        this.activity = (DownloadedFilesActivity) activity;
        this.listener = listener;
        title.setText(this.item.name);

        // The lambda reads this.item when clicked, so it acts on whatever entry bind finally
        // keeps, including the service's replacement entry set further down.
        downloadButton.setOnClickListener(v -> {
            if (this.item == null) {
                AppLog.logWarning("FilesAPP", "onDownloadActionButtonClicked - unable to download null item");
                return;
            }

            // status codes as returned by FileEntry.getStatus
            switch (this.item.getStatus(getContext())) {
                case 6008:
                case 6009: {
                    // For statuses 6008 and 6009, a paid entry is paused and any other entry is
                    // downloaded.
                    if (isPaid()) {
                        this.item.pause(this.activity);
                    } else {
                        this.item.download(getContext());
                    }
                    break;
                }
                case 6010: {
                    resumeItem();
                    break;
                }
                case 6014: {
                    performAction(null);
                    break;
                }
                // Any status not listed marks the entry as paid and hands it to the activity's
                // prepareRowAction before anything starts.
                default: {
                    this.item.payment = DownloadState.Payment.Paid;
                    DownloadedFilesTabRow.this.activity.prepareRowAction(DownloadedFilesTabRow.this, this.item);
                    break;
                }
            }
        });

        loadIcon();

        // Resets the button to the download icon for the new entry, and the first state callback
        // from the service replaces it.
        setDownloadButtonResource(ICON_DOWNLOAD);

        // Detaching after the new entry is assigned stops the old entry from sending state
        // callbacks into a row that now shows something else.
        if (previousItem != null)
            previousItem.detachRow(getContext(), this);

        DownloadService instance = DownloadService.getInstance(getContext());
        if (instance != null) {
            // If the service already tracks this remote id, its entry replaces the one passed in,
            // so the row follows the live download state and registers itself with it.
            final DownloadItem downloadItem = instance.findItem(this.item.remoteId);
            if (downloadItem != null) {
                this.item = downloadItem.entry;
                if (this.item != null) {
                    this.item.attachRow(getContext(), this);
                }
            }
        }
    }

    public boolean downloadPaid() {
        // Requests the download with Paid payment and passes this row so it can receive the state
        // callbacks.
        return item.requestDownload(activity, DownloadState.Payment.Paid, DownloadedFilesTabRow.this);
    }

    public final boolean isPaid() {
        return (item != null && item.payment == DownloadState.Payment.Paid);
    }

    public final void loadIcon() {
        if (item != null) {
            AppLog.loadImage(getContext(), item.imageUrl, icon, this);
        }
    }

    public void resumeItem() {
        item.resume(activity);
    }

    @Override
    public void setChecked(boolean checked) {
        // The field is set before the background changes so that isChecked agrees with what is
        // drawn.
        this.checked = checked;
        if (checked) {
            CheckedItemsUtil.setBackgroundRes(this, R.drawable.selected_list_item);
        } else {
            CheckedItemsUtil.setBackgroundRes(this, R.drawable.grey_list_item);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnItemClickListener(OnClickListener l) {
        // Clicks go to the inner content view, not to the row, so they work inside the swipe
        // container; before inflation content is null and the listener is dropped.
        if (content != null)
            content.setOnClickListener(l);
    }

    public void setOnItemLongClickListener(OnLongClickListener l) {
        if (content != null)
            content.setOnLongClickListener(l);
    }

    @Override
    public void onRemoved(DownloadState state) {
        setDownloadButtonResource(ICON_DOWNLOAD);
        setDownloadButtonContentDescription(R.string.download_fast);
        dismissItem();
        sizeText.setText(R.string.removed);
    }

    @Override
    public void onStopped(DownloadState state) {
        setDownloadButtonResource(ICON_DOWNLOAD);
        setDownloadButtonContentDescription(R.string.download_fast);
        sizeText.setText(R.string.stopped);
    }

    @Override
    public void onPaused(DownloadState state) {
        setDownloadButtonResource(ICON_RESUME);
        setDownloadButtonContentDescription(R.string.resume);
        sizeText.setText(R.string.paused);
    }

    @Override
    public void onRunning(DownloadState state) {
        // Paid downloads can be paused; others only offer stop.
        setDownloadButtonResource(isPaid() ? ICON_PAUSE : ICON_STOP);
        setDownloadButtonContentDescription(isPaid() ? R.string.pause : R.string.stop);
        sizeText.setText("");
    }

    @Override
    public void onOpened(DownloadState state) {
        // Passing -1 hides the button, since an opened file needs no download control.
        setDownloadButtonResource(-1);
        setDownloadButtonContentDescription(R.string.open);
        String name = item.getName();
        long modifiedTime = item.getModifiedTime(getContext());
        String modified;
        // If formatting throws, modified becomes null and String.format prints the text null after
        // the name.
        try {
            modified = new Date(modifiedTime).toLocaleString();
        } catch (Exception e) {
            e.printStackTrace();
            modified = null;
        }
        sizeText.setText(String.format(Locale.US, "%s, %s", name, modified));
        CheckedItemsUtil.notifyOpened(activity);
    }

    @Override
    public void onFailed(DownloadState state, int fail, String msg) {
        setDownloadButtonResource(ICON_DOWNLOAD);
        setDownloadButtonContentDescription(R.string.download_fast);
        // The error dialog appears only when the state asks for notification; the status text
        // shows failed in every case.
        if (state.shouldNotify)
            CheckedItemsUtil.showError(activity, fail, msg, item);
        sizeText.setText(R.string.failed);
    }

    @Override
    public void onProgress(DownloadState state, float speed, long loaded, long total) {
        setDownloadButtonResource(isPaid() ? ICON_PAUSE : ICON_STOP);
        setDownloadButtonContentDescription(isPaid() ? R.string.pause : R.string.stop);

        StringBuilder sb = new StringBuilder();
        // Example: loaded 512 and total 2048 give 0.25 * 100, shown as 25%. If total is 0 the
        // float division yields Infinity, or NaN when loaded is also 0, which Math.round turns
        // into Integer.MAX_VALUE or 0.
        sb.append(Math.round((float) loaded / total * 100));
        sb.append("%");

        // The speed part is appended only for a positive speed, which is cut to whole bytes and
        // formatted with base 1024 before the /s suffix.
        if (speed > 0) {
            sb.append(" - ");
            sb.append(CheckedItemsUtil.formatBytes((long) speed, 1024, true));
            sb.append("/s");
        }

        sizeText.setText(sb.toString());
    }

    @Override
    public void onPreparing(DownloadState state) {
        // The button stays hidden while preparing, but its description is still set for
        // accessibility.
        setDownloadButtonResource(-1);
        setDownloadButtonContentDescription(R.string.download_fast);
        sizeText.setText(R.string.prepare);
    }

    private static final int ICON_DOWNLOAD = R.drawable.ic_vector_download;
    private static final int ICON_STOP = R.drawable.ic_vector_stop;
    private static final int ICON_PAUSE = R.drawable.ic_vector_pause;
    private static final int ICON_RESUME = R.drawable.ic_vector_resume;

    /**
     * Returns early when called before onFinishInflate has found the button.
     */
    private void setDownloadButtonResource(int resource) {
        if (downloadButton == null)
            return;

        // -1 hides the button but keeps its space in the layout; any other id shows it and sets
        // the image when it differs from buttonResource.
        if (resource == -1) {
            downloadButton.setVisibility(View.INVISIBLE);
        } else if (buttonResource != resource) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(resource);
        }
    }

    private void setDownloadButtonContentDescription(int resource) {
        if (downloadButton != null)
            downloadButton.setContentDescription(getContext().getString(resource));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A recycled row may receive a bitmap requested for an earlier entry; only a URL matching
        // the current entry is shown, and otherwise the current entry's icon is requested again.
        if (imageUri.equals(item.imageUrl)) {
            icon.setImageBitmap(loadedImage);
        } else {
            loadIcon();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * Returns false without starting anything when no entry is bound; otherwise the destination is
     * set before the paid download request so that the request uses it.
     */
    public boolean startDownload(String s) {
        if (item == null)
            return false;

        item.setDestination(s);
        return downloadPaid();
    }

    public void performAction(final Bundle msg) {
        if (item == null) {
            return;
        }

        // The entry runs its own action with this row and the optional bundle; the click handler
        // passes null for status 6010's neighbour case 6014.
        item.execute(activity, this, msg);
    }

    @Override
    public void onSwipeItemClick(int id, View view, int position) {
        if (id == R.id.more) {
            // Only entries with status 6010 open the sheet; other statuses ignore the more action.
            switch (item.getStatus(getContext())) {
                case 6010:
                    // Overriding dismiss closes the swipe when the sheet goes away, however it is
                    // closed.
                    MoreSheetDialog dialog = new MoreSheetDialog(activity) {
                        @Override
                        public void dismiss() {
                            super.dismiss();

                            if (swipeView != null)
                                swipeView.reset();
                        }
                    };
                    // Each sheet button calls the dialog's matching handler, which works on the
                    // entry set here.
                    dialog.entry = item;
                    View sheetView = LayoutInflater.from(activity).inflate(R.layout.activity_downloaded_files_more_sheet, null);
                    sheetView.findViewById(R.id.open_with).setOnClickListener(v -> dialog.onOpenWith(activity, v));
                    sheetView.findViewById(R.id.open_folder).setOnClickListener(v -> dialog.onOpenFolder(activity, v));
                    sheetView.findViewById(R.id.rename).setOnClickListener(v -> dialog.onRename(activity, v));
                    sheetView.findViewById(R.id.move).setOnClickListener(v -> dialog.onMove(activity, v));

                    dialog.setContentView(sheetView);
                    dialog.show();
                    break;
            }
        } else if (id == R.id.delete) {
            // The first listener does nothing; the second one deletes the file through
            // dismissItem.
            AppLog.showConfirmDialog(activity, R.string.are_you_sure_delete_file, (dialog, which) -> {
            }, (dialog, which) -> dismissItem());
        }
    }

    /**
     * Deletes the file, then reports the entry to the listener so the list can drop the row, then
     * closes the swipe; with no entry bound, nothing happens.
     */
    public final void dismissItem() {
        if (item != null) {
            item.delete(getContext());
            if (listener != null)
                listener.onItemRemoved(item);

            if (swipeView != null)
                swipeView.reset();
        }
    }

    /**
     * Lets the adapter close an open swipe, for example when the row is recycled.
     */
    public void resetSwipe() {
        if (swipeView != null)
            swipeView.reset();
    }
}
