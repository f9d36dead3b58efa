/*
 * Shows one queued upload as a list row. bind sets the row to pending and registers it as an
 * observer of an UploadTask. onProgress writes a percentage label. onResult either becomes an
 * error or, on success, makes the row open the uploaded file's detail and stops observing. onError
 * shows a retry button unless the owning fragment is gone or has already started its upload. Retry
 * re-enqueues the same task through the fragment's uploadManager. The fragment is held only
 * through a weak reference, shared by the error check and the retry click.
 */
package app.upload;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;
import cz.gallator.app.v3.upload.GallatorCircularProgressIndicator;

import java.lang.ref.WeakReference;
import java.util.Locale;

import text.StringUtils;

public class PendingUploadRow extends FrameLayout implements UploadTaskListener {

    public static final int VIEW_TYPE = 0;
    public UploadTask upload;
    public GallatorImageViewSkeleton iconView;
    public TextView nameView;
    public GallatorCircularProgressIndicator progressIndicator;
    public View retryView;
    public TextView statusView;
    /**
     * Weak so the row does not keep the fragment alive; once it is cleared, errors show no retry
     * and retry clicks do nothing.
     */
    public WeakReference<UploadFragment> observerRef;

    public PendingUploadRow(Context context) {
        super(context);
        View view = inflate(context, R.layout.v3_fragment_upload_pending_upload_row, this);
        progressIndicator = (GallatorCircularProgressIndicator) view.findViewById(R.id.progress);
        iconView = (GallatorImageViewSkeleton) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        statusView = (TextView) view.findViewById(R.id.status);
        retryView = view.findViewById(R.id.retry);
    }

    /**
     * Resets the texts and progress before addObserver, because addObserver may at once replay
     * progress, a result or an error into this row; the opposite order would overwrite the
     * replayed state with "pending".
     */
    public PendingUploadRow bind(UploadTask item, UploadFragment observer) {
        upload = item;
        observerRef = new WeakReference<>(observer);
        nameView.setText(item.fileInfo == null ? null : item.fileInfo.fileName);
        statusView.setText(R.string.pending);
        setProgress(0);
        item.addObserver(this);
        return this;
    }

    public UploadTask getItem() {
        return upload;
    }

    @Override
    public void onAttached(UploadTask uploadTask) {

    }

    @Override
    public void onProgress(UploadTask uploadTask, long uploaded, long total) {
        // Float division gives a whole percent, e.g. 250 of 1000 gives 25. With total 0, 0/0 is
        // NaN and casts to 0, while a positive uploaded gives Infinity and casts to
        // Integer.MAX_VALUE.
        int size = (int) ((uploaded / (float) total) * 100);
        String uploadedString = getContext().getString(R.string.uploaded);
        setProgress(size);
        // At 100 or above, only the plain label is shown, with no percentage.
        statusView.setText(size < 100 ? String.format(Locale.US, "%s: %d%%", uploadedString, size) : uploadedString);
    }

    @Override
    public void onResult(UploadTask uploadTask, UploadParams uploadResult) {
        // A result with enabled set is handled as a failure: progress goes to the -1 error value
        // and folderPath is passed on as the error text.
        setProgress(uploadResult.enabled ? -1 : 100);
        if (uploadResult.enabled) {
            onError(uploadTask, uploadResult.folderPath);
        } else {
            String fileId = uploadResult.fileName;
            // An empty file id leaves the row observing and not clickable. Only a non-empty id is
            // stored, opens the file detail with that slug on click, and detaches the row.
            if (!StringUtils.isEmpty(fileId)) {
                setProgress(100);
                upload.fileId = fileId;
                final String id = fileId;
                setOnClickListener(v -> HomepageActivityV3.start(getContext(), IntentAction.FileDetailUrl, intent -> intent.putExtra("slug", id)));
                uploadTask.removeObserver(this);
            }
        }
    }

    @Override
    public void onError(UploadTask uploadTask, String error) {
        boolean showRetry = true;
        if (observerRef != null) {
            UploadFragment observer = observerRef.get();
            // With no fragment reference at all (never bound), showRetry stays true.
            if (observer == null || observer.uploadStarted) {
                showRetry = false;
            }
        }
        progressIndicator.setProgress(-1);
        retryView.setVisibility(showRetry ? VISIBLE : GONE);
        // Retry sends the same item to the service again and puts the row back to pending.
        retryView.setOnClickListener(v -> {
            UploadFragment observer = observerRef == null ? null : observerRef.get();
            if (observer != null && observer.uploadManager != null) {
                retryView.setVisibility(GONE);
                statusView.setText(R.string.pending);
                setProgress(0);
                // The task is dropped from the fragment's in-progress items and the save button is
                // recomputed before it is queued again.
                observer.inProgressItems.remove(uploadTask);
                observer.updateSaveButton();
                observer.uploadManager.enqueueRequest(uploadTask.fileInfo, uploadTask);
            }
        });
    }

    public void setProgress(int progress) {
        progressIndicator.setProgress(progress);
    }

    /**
     * Swaps the progress indicator for a thumbnail loaded from the given string.
     */
    public void setThumb(String str) {
        progressIndicator.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.loadImage(str);
        iconView.applyDefaultStyle();
    }
}
