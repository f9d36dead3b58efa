/*
 * Progress panel for a single file download that follows a DownloadListener's state changes.
 * Queued and running reset it, progress events fill the bar and texts, and paused reloads the
 * stored byte counts. Cancelled, removed, completed or failed downloads hide it. The toggle button
 * switches between pause and resume icons and is hidden for downloads of the Free type. Every view
 * is looked up once in the constructor and afterwards only updated by the callbacks.
 */
package cz.gallator.app.v3.filedetail;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.model.FileListItem;

import app.state.DownloadListener;

import app.ui.FileSizeFormatter;

import cz.gallator.app.R;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Progress panel that is shown exactly where the download buttons are hidden (queued, paused,
 * running) and hidden where they are shown, so the two views alternate.
 */
public class FileDetailDownloadProgressView extends LinearLayout implements DownloadListener {

    /**
     * Fallback byte count that onPaused keeps when no stored value can be read.
     */
    public static final int         DEFAULT_VALUE = 0;
    public              ProgressBar progressBar;

    public TextView sizeProgressText;
    public TextView speedText;

    public ImageButton toggleButton;
    public View        stopButton;

    public FileDetailDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = inflate(context, R.layout.v3_fragment_filedetail_download_progress_view, this);

        progressBar      = (ProgressBar) root.findViewById(R.id.progress);
        sizeProgressText = (TextView) root.findViewById(R.id.size_progress);
        speedText        = (TextView) root.findViewById(R.id.speed);
        toggleButton     = (ImageButton) root.findViewById(R.id.pause);
        stopButton       = root.findViewById(R.id.stop);
    }

    @Override
    public void onCancelled(DownloadRequest request) {
        setVisibility(GONE);
    }

    @Override
    public void onRemoved(DownloadRequest request) {
        setVisibility(GONE);
    }

    @Override
    public void onProgress(DownloadRequest request, float speed, long bytesDownloaded, long bytesTotal) {
        // Both counts become floats before dividing, because long division would truncate every
        // partial result to 0; for 512 of 2048 bytes the bar gets (int)(0.25 * 100) = 25.
        float downloaded = bytesDownloaded;
        float total      = bytesTotal;

        final FileListItem file = request.file;
        // Speed is truncated to whole bytes and formatted with base 1024; the "/s" suffix is
        // appended below.
        String speedText = FileSizeFormatter.formatSize((long) speed, 1024, true);

        progressBar.setProgress((int) (downloaded / total * 100f));
        // The speed label changes only when the request carries a file, while the bar and size
        // text are updated in every case.
        if (file != null) {
            this.speedText.setText(speedText + "/s");
        }

        // The size line reads downloaded bytes, the localized "from" word, then the total, each
        // formatted with base 1024.
        sizeProgressText.setText(String.format("%s %s %s",
              FileSizeFormatter.formatSize(bytesDownloaded, 1024, true),
              getContext().getString(R.string.from),
              FileSizeFormatter.formatSize(bytesTotal, 1024, true)));
    }

    @Override
    public void onCompleted(DownloadRequest request) {
        setVisibility(GONE);
    }

    @Override
    public void onPaused(DownloadRequest request) {
        // Both counts start at DEFAULT_VALUE and stay 0 for any column the cursor does not
        // provide.
        long bytesTotal      = DEFAULT_VALUE;
        long bytesDownloaded = DEFAULT_VALUE;
        setVisibility(VISIBLE);

        final FileListItem file = request.file;
        if (file != null) {
            Context context = getContext();
            // Try-with-resources closes the cursor even if reading throws, and it accepts a null
            // resource; a null cursor or a missing bytes_so_far column leaves the count at 0.
            try (Cursor cursor = file.queryDownloadCursor(context)) {
                if (cursor != null) {
                    int  columnIndex = cursor.getColumnIndex("bytes_so_far");
                    if (columnIndex != -1) {
                        bytesDownloaded = cursor.getLong(columnIndex);
                    }
                }
            }

            // A second cursor is opened for total_size and read the same way as the first.
            try (Cursor cursor = file.queryDownloadCursor(context)) {
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("total_size");
                    if (columnIndex != -1) {
                        bytesTotal = cursor.getLong(columnIndex);
                    }
                }
            }

            // The paused percentage is derived the same way as in onProgress: 300 of 1200 bytes
            // gives 0.25 and a bar value of 25.
            float progress = (float) bytesDownloaded / bytesTotal;

            progressBar.setProgress((int) (progress * 100f));
            sizeProgressText.setText(String.format("%s %s %s",
                  FileSizeFormatter.formatSize(bytesDownloaded, 1024, true),
                  getContext().getString(R.string.from),
                  FileSizeFormatter.formatSize(bytesTotal, 1024, true)));
        }

        // While paused the toggle offers resume, and the speed label shows the paused text because
        // nothing is transferring.
        toggleButton.setImageResource(R.drawable.ic_vector_resume);
        // Free downloads never get the toggle, so this panel offers them no pause or resume.
        toggleButton.setVisibility(request.downloadType == DownloadRequest.DownloadType.Free ? View.GONE : View.VISIBLE);

        speedText.setText(R.string.paused);
    }

    @Override
    public void onError(DownloadRequest request, int errorCode, String message) {
        setVisibility(GONE);
    }

    @Override
    public void onQueued(DownloadRequest request) {
        setVisibility(VISIBLE);

        // A queued download has no byte counts yet, so the size text shows the prepare message and
        // the speed and bar start from zero.
        sizeProgressText.setText(R.string.prepare);
        speedText.setText("0 KB/s");
        progressBar.setProgress(0);
        toggleButton.setImageResource(R.drawable.ic_vector_pause);
        toggleButton.setVisibility(request.downloadType == DownloadRequest.DownloadType.Free ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRunning(DownloadRequest request) {
        // While running the panel is shown with the bar reset to 0 and the toggle back on the pause
        // icon.
        setVisibility(VISIBLE);
        progressBar.setProgress(0);
        toggleButton.setImageResource(R.drawable.ic_vector_pause);
        toggleButton.setVisibility(request.downloadType == DownloadRequest.DownloadType.Free ? View.GONE : View.VISIBLE);
    }

}
