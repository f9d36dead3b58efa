/*
 * Panel holding the slow and fast download buttons plus a size label, driven by two kinds of
 * events. As a DownloadListener, each download state change toggles the whole panel's visibility.
 * As a Callback, onDone and onError(String) switch the free button between a usable state and a
 * disabled one showing a reason. Click handlers come in through the two setter methods, and
 * setItem fills the size label from a file item.
 */
package cz.gallator.app.v3.filedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.model.FileListItem;

import app.downloads.ui2.Callback;

import app.state.DownloadListener;

import cz.gallator.app.R;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * Shows the download buttons only while no download is in progress: visible when a download is
 * cancelled, removed or fails, hidden once it is queued, paused, completed or running.
 */
public class FileDetailDownloadButtonsView
      extends LinearLayout
      implements DownloadListener, Callback {

    public TextView fastDownloadButton;
    public TextView freeDownloadButton;
    public TextView requiredCreditView;
    /**
     * Read only in onDone, where true keeps the free button GONE even after it becomes usable
     * again.
     */
    public boolean  freeButtonHidden;

    public FileDetailDownloadButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so the lookups below find children of this
        // panel; each is cast to TextView, so those ids must point at TextViews.
        View root = inflate(context, R.layout.v3_fragment_filedetail_download_buttons_view, this);
        requiredCreditView  = (TextView) root.findViewById(R.id.required_credit);
        freeDownloadButton  = (TextView) root.findViewById(R.id.free_download_button);
        fastDownloadButton  = (TextView) root.findViewById(R.id.fast_download_button);
    }

    @Override
    public void onCancelled(DownloadRequest request) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onRemoved(DownloadRequest request) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onCompleted(DownloadRequest request) {
        setVisibility(GONE);
    }

    /**
     * Progress updates leave the panel as it is; only state changes move its visibility.
     */
    @Override
    public void onProgress(DownloadRequest request, float speed, long bytesDownloaded, long bytesTotal) {
    }

    @Override
    public void onPaused(DownloadRequest request) {
        setVisibility(GONE);
    }

    @Override
    public void onError(DownloadRequest request, int errorCode, String message) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onQueued(DownloadRequest request) {
        setVisibility(GONE);
    }

    @Override
    public void onRunning(DownloadRequest request) {
        setVisibility(GONE);
    }

    public void setFastDownloadButtonClickedListener(OnClickListener onClickListener) {
        // If the layout has no such button the listener is dropped without error.
        if (fastDownloadButton != null) {
            fastDownloadButton.setOnClickListener(onClickListener);
        }
    }

    public void setFreeDownloadButtonClickedListener(OnClickListener onClickListener) {
        if (freeDownloadButton != null) {
            freeDownloadButton.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onDone() {
        Context c = getContext();
        if (c == null) {
            return;
        }
        // Turns clicks back on after onError(String) switched them off, and replaces its reason
        // text with the regular label.
        freeDownloadButton.setClickable(true);
        freeDownloadButton.setText(c.getString(R.string.download_slow));
        freeDownloadButton.setVisibility(freeButtonHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(String reason) {
        if (getContext() == null) {
            return;
        }
        // The button stays in place but stops reacting, and the reason text replaces the label
        // until onDone runs.
        freeDownloadButton.setClickable(false);
        freeDownloadButton.setText(reason);
    }

    public void setItem(FileListItem item) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The formatted size is wrapped in parentheses, so a value of "12 MB" shows as "(12 MB)".
        requiredCreditView.setText(String.format("(%s)", item.getFormattedSize()));
    }

}
