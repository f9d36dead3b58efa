/*
 * A list row shows one pending upload's thumbnail, name, size, status text and progress bar, and
 * registers itself as a listener on the PendingUpload it is bound to, so the item's callbacks
 * update the row. bind detaches the row from its previous item, resets it to the pending look,
 * then adds it to the new item's listeners and, when newly added, replays the item's current state
 * through the matching item callback. The error, retry and success paths notify the owning
 * UploadFilesActivity, reached through a WeakReference that can return null once that activity is
 * gone. onFinishInflate must run before bind, because it looks up the child views that bind writes
 * to.
 */
package cz.gallator.app.upload.v2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.upload.v2.UploadFilesActivity;

import e.f.a.c.b0.AppLog;

import f.b.a.c0.b.PendingUpload;
import f.b.a.c0.b.UploadResult;
import f.b.a.c0.b.UploadRowCallback;
import f.b.a.c0.b.q.UploadFile;
import f.b.a.d0.n.BindableRow;

import java.lang.ref.WeakReference;

/**
 * Row in upload file list
 */
public class UploadPendingFileListRow extends BindableRow<PendingUpload> implements UploadRowCallback {

    public ImageView thumbView;
    public TextView filenameView;
    public TextView sizeView;
    public Button retryButton;
    public TextView stateView;
    public ProgressBar progressBar;
    public PendingUpload item;
    /**
     * Set on every bind; until then, getUploadFilesActivity has no reference to read.
     */
    public WeakReference<Activity> activityRef;

    private UploadFilesActivity getUploadFilesActivity() {
        return (UploadFilesActivity) activityRef.get();
    }

    /**
     * The retry button and the state text are mutually exclusive, and the size shows only while
     * retry is hidden and the bound item has size text.
     */
    private void setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? VISIBLE : GONE);
        stateView.setVisibility(visible ? GONE : VISIBLE);
        sizeView.setVisibility(visible || item == null || item.sizeText == null ? GONE : VISIBLE);
    }

    public UploadPendingFileListRow(Context context) {
        super(context);
    }

    public UploadPendingFileListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPendingFileListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.thumb);
        filenameView = (TextView) findViewById(R.id.filename);
        sizeView = (TextView) findViewById(R.id.size);
        retryButton = (Button) findViewById(R.id.retry);
        // The button and the dialog's "try again" action both go through retry, so they reset the
        // row the same way.
        retryButton.setOnClickListener(v -> retry());
        stateView = (TextView) findViewById(R.id.state);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void bind(Activity activity, final PendingUpload item) {
        // A recycled row must stop listening to its old item, or that item's callbacks would keep
        // redrawing a row that now shows another upload.
        if (this.item != null) {
            this.item.removeListener(this);
        }

        this.activityRef = new WeakReference<>(activity);
        this.item = item;
        // Clearing the drawable when there is no icon resource keeps a recycled row from showing
        // the previous item's thumbnail.
        if (item.iconRes > 0) thumbView.setImageResource(item.iconRes); else thumbView.setImageDrawable(null);
        UploadFile file = item.file;
        filenameView.setText(file == null ? null : file.name);

        if (item.sizeText != null) {
            sizeView.setText(item.sizeText);
            sizeView.setVisibility(VISIBLE);
        } else {
            sizeView.setVisibility(GONE);
        }

        // The row is reset to the pending look first, so any state not replayed below stays
        // pending.
        progressBar.setProgress(0);
        setStatus(R.string.pending, 0xFFFFCA28);
        setRetryVisible(false);

        // replay the last known state only when this row was newly attached
        boolean uploading = item.getListeners().add(this);
        // Replay happens only when add reports that the listener collection changed, so a row
        // already registered is not replayed again.
        if (uploading) {
            // recreate call of the matching callback by state ordinal
            switch (item.state.ordinal()) {
                case 1: // in progress
                    item.onProgress(item.uploadedBytes, item.totalBytes);
                    break;
                case 2: // finished
                    item.onUploadResult(item.result);
                    break;
                case 3: // failed
                    item.showError(item.error);
                    break;
            }
        }

    }

    @Override
    public void onReset() {
    }

    @Override
    public void showError(String error) {
        // Shows the error status and the retry button, tells the activity the item was added, and,
        // for non-null text, opens a dialog whose stop action cancels the upload and whose
        // try-again action calls retry.
        setStatus(R.string.error, 0xFFEF5350);
        setRetryVisible(true);

        UploadFilesActivity uploadActivity = getUploadFilesActivity();
        if (uploadActivity != null) {
            uploadActivity.notifyItemAdded(item);
        }

        if (error != null) {
            AppLog.showDialog(
                uploadActivity,
                error,
                R.string.upload_stop,
                (dialog, which) -> {
                    UploadFilesActivity activity = getUploadFilesActivity();
                    // The activity is looked up again at click time, since it may have been
                    // collected while the dialog was open.
                    if (activity != null) activity.cancelUpload();
                },
                R.string.try_again,
                (dialog, which) -> retry()
            );
        }
    }

    /**
     * Puts the row back into the pending look and asks the activity to remove the item.
     */
    public final void retry() {
        setRetryVisible(false);
        setStatus(R.string.pending, 0xFFFFCA28);
        UploadFilesActivity uploadActivity = getUploadFilesActivity();
        if (uploadActivity != null) {
            uploadActivity.removeItem(item);
        }
    }

    @Override
    public void onProgress(long complete, long total) {
        // Float division keeps the fraction: 512 of 2048 bytes gives 0.25, which becomes 25.
        progressBar.setProgress((int) (((float) complete / total) * 100));
    }

    @Override
    public void onUploadResult(UploadResult result) {
        // A failed result zeroes the bar and takes the error path; a successful one fills it,
        // stores the response on the item, marks the row complete and tells the activity the item
        // was removed.
        progressBar.setProgress(result.failed ? 0 : 100);
        if (result.failed) {
            showError(result.errorMessage);
        } else {
            if (item != null) {
                item.response = result.response;
            }
            setStatus(R.string.complete, 0xFF00CC00);
            setRetryVisible(false);

            UploadFilesActivity uploadActivity = getUploadFilesActivity();
            if (uploadActivity != null) {
                uploadActivity.notifyItemRemoved(item);
            }
        }
    }

    /**
     * Resolves the string resource and sets both the text and its ARGB color on the state view.
     */
    public final void setStatus(int res, int color) {
        String text = getContext().getString(res);
        stateView.setText(text);
        stateView.setTextColor(color);
    }
}
