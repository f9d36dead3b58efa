/*
 * List row for a file that also listens to downloads as a DownloadListener. refreshDownloadState
 * looks up an active download for the file's slug in DownloadManager2. If it finds one, it adopts
 * that download's FileListItem and asks it to check the status with this row as listener. The
 * status callbacks then set the state icon, the progress ring and the status line. The status line
 * text depends on selectionState's screen name: on the trash screen it shows the trash date before
 * the size, elsewhere the size then the date. The checkbox and more button follow multiselect
 * mode.
 */
package cz.gallator.app.v3.pub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.model.FileListItem;

import app.banner.ActionClickListener;

import app.downloads.ui2.DownloadListenerHub;

import app.list.BaseListAdapter;

import app.state.DownloadListener;

import app.ui.FileSizeFormatter;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.upload.GallatorCircularProgressIndicator;

import java.util.Date;
import java.util.Locale;

import prefs.DownloadsPreferences;

import text.StringUtils;

import rows.SelectableListRow;

public class FileListRow extends SelectableListRow implements DownloadListener {

    public View content;

    public TextView title;

    public View passProtected;

    public TextView statusText;

    public ImageView statusIconView;

    public GallatorCircularProgressIndicator progressIndicator;

    public GallatorImageViewSkeleton iconView;

    /**
     * Replaced by the active download's own item when refreshDownloadState finds one.
     */
    public FileListItem fileItem;

    /**
     * Current download item
     */
    public FileListItem downloadItem;

    public View moreButton;


    /**
     * Must be set before bindItem and updateStatusText run; both use it without a null check.
     */
    public BaseListAdapter selectionState;

    public static final int DEFAULT_VALUE = 0;

    public FileListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        passProtected = findViewById(R.id.pass_protected);
        statusText = (TextView) findViewById(R.id.status);
        statusIconView = (ImageView) findViewById(R.id.status_icon);
        iconView = (GallatorImageViewSkeleton) findViewById(R.id.icon);
        progressIndicator = (GallatorCircularProgressIndicator) findViewById(R.id.progress);
        setCheckbox((CheckBox) findViewById(R.id.checkbox));

        moreButton = findViewById(R.id.more);
        // The layout may leave out the more button; then no action listener is attached here.
        if (moreButton != null) {
            moreButton.setOnClickListener(new ActionClickListener(this));
        }
    }

    public void bindItem(Bundle savedInstanceState) {
        if (fileItem == null) {
            return;
        }
        fileItem.downloadFromActivityResult(selectionState.owner, this, null);
    }

    /**
     * Refresh download state
     *
     * @param forceUpdate True to check the status also when there is no active download
     */
    public void refreshDownloadState(boolean forceUpdate) {
        if (fileItem == null) {
            return;
        }

        // Hidden at the start of each refresh and shown again only when onProgress arrives.
        progressIndicator.setVisibility(GONE);

        if (downloadItem != null) {
            // Unregisters this row from the previously tracked item, so that item no longer drives
            // this row's views.
            downloadItem.removeListener(getContext(), this);
        }

        DownloadManager2 downloadManager2 = DownloadManager2.getInstance(getContext());
        // A missing manager is treated the same as having no active download.
        DownloadListenerHub hub = downloadManager2 == null ? null : downloadManager2.getDownload(fileItem.slug);
        if (hub != null) {
            fileItem = hub.fileListItem;
            if (fileItem != null) {
                fileItem.checkStatus(getContext(), this);
            }
        } else {
            // With no active download, the status is checked only when the caller forces it.
            if (forceUpdate && fileItem != null) {
                fileItem.checkStatus(getContext(), this);
            }
        }
    }

    public final void updateStatusText() {
        String mode = selectionState.getScreenName();
        // The screen name decides the layout of the status line: "trash" shows the formatted trash
        // date, a bullet and the size; without a trash date it falls back to the size alone.
        if ("trash".equals(mode)) {
            Date trashedAt = fileItem.trashedAt;
            if (trashedAt == null) {
                // Fallback
                statusText.setText(fileItem.getSizeText());
            } else {
                String purgeInDays = DownloadsPreferences.formatDate(getContext(), trashedAt);
                statusText.setText(String.format(Locale.US, "%s • %s",
                        purgeInDays,
                        fileItem.getSizeText()));
            }
        } else {
            Date date = fileItem.getDate();
            String dateStr = DownloadsPreferences.formatDate(getContext(), date);
            // Size first, then the date, joined by a bullet. An empty formatted date leaves just
            // the size.
            String dateSize = StringUtils.isEmpty(dateStr) ? fileItem.getSizeText() : String.format("%s • %s", fileItem.getSizeText(), dateStr);
            statusText.setText(dateSize);
        }
    }

    public final void updateSelectionVisibility() {
        if (selectionState != null) {
            boolean isMultiselectActive = selectionState.multiselectActive;

            getCheckbox().setVisibility(isMultiselectActive ? VISIBLE : GONE);

            moreButton.setVisibility(!isMultiselectActive ? VISIBLE : GONE);
        }
    }

    @Override
    public void onMultiselectModeChanged(boolean isMultiselectActive) {
        updateSelectionVisibility();
    }

    /**
     * Takes a drawable resource id. It refreshes the status line first, which clears any progress
     * text, and then shows the icon.
     */
    private void setStateIcon(int state) {
        updateStatusText();
        statusIconView.setImageResource(state);
        statusIconView.setVisibility(VISIBLE);
    }

    @Override
    public void onCompleted(DownloadRequest request) {
        updateStatusText();
        statusIconView.setVisibility(GONE);
    }

    @Override
    public void onCancelled(DownloadRequest request) {
        updateStatusText();
        statusIconView.setVisibility(GONE);
    }

    @Override
    public void onPaused(DownloadRequest request) {
        setStateIcon(R.drawable.v3_ic_vector_file_state_paused);
    }

    @Override
    public void onRunning(DownloadRequest request) {
        setStateIcon(R.drawable.v3_ic_vector_file_state_downloaded);
        // Three seconds later the status line is rebuilt, replacing any text onProgress wrote. A
        // Handler built without a Looper binds to the calling thread's looper, so this callback
        // must arrive on a looper thread.
        new Handler().postDelayed(this::updateStatusText, 3000L);
    }

    @Override
    public void onQueued(DownloadRequest request) {
        setStateIcon(R.drawable.v3_ic_vector_file_state_running);
    }

    /**
     * @param bytesPerSecond Approximate download speed
     */
    @Override
    public void onProgress(DownloadRequest request, float bytesPerSecond, long bytesRead, long totalBytes) {
        progressIndicator.setVisibility(VISIBLE);
        String speed = FileSizeFormatter.formatSize((long) bytesPerSecond, 1024, true);
        // Percentage in float arithmetic: 512 of 2048 bytes gives 0.25 × 100 = 25. With totalBytes
        // 0, Java float division gives Infinity or NaN, which cast to int give Integer.MAX_VALUE
        // or 0.
        progressIndicator.setProgress((int) ((float) bytesRead / totalBytes * 100f));
        // When the request has a file, only the speed per second is shown. Otherwise the line
        // reads bytes read, the "from" string, then total bytes, each formatted with base 1024.
        if (request.file != null) {
            statusText.setText(speed + "/s");
        } else {
            statusText.setText(String.format("%s %s %s",
                    FileSizeFormatter.formatSize(bytesRead, 1024, true),
                    getContext().getString(R.string.from),
                    FileSizeFormatter.formatSize(totalBytes, 1024, true)));
        }

    }

    @Override
    public void onRemoved(DownloadRequest request) {
        // A removed download shows the same icon as a queued one.
        setStateIcon(R.drawable.v3_ic_vector_file_state_running);
    }

    @Override
    public void onError(DownloadRequest request, int code, String message) {
        setStateIcon(R.drawable.v3_ic_vector_file_state_failed);
        // Sets the progress indicator to -1 along with the failed icon.
        progressIndicator.setProgress(-1);
    }

    @Override
    public void setOnItemClickListener(OnClickListener clickListener) {
        // Click and long-click handlers go to the content child, so they do not cover the checkbox
        // or more button if those sit outside it.
        content.setOnClickListener(clickListener);
    }

    @Override
    public void setOnItemLongClickListener(OnLongClickListener longClickListener) {
        content.setOnLongClickListener(longClickListener);
    }
}
