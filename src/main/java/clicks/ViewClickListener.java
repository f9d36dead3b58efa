/*
 * Each constructor fixes an action code and stores the matching target and value as plain Objects.
 * onClick switches on that code and casts them back, so the constructor that was used decides
 * which branch runs. The activity is looked up at click time, from the fragment or from the
 * progress view's context, not at construction.
 */
package clicks;

import android.app.Activity;
import android.view.View;

import app.api.model.FileListItem;
import app.filedetail.FileDetailFragment;
import app.media.GalleryItem;
import app.media.ImageItem;
import app.media.VideoItem;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.filedetail.FileDetailDownloadProgressView;
import cz.gallator.app.v3.gallery.FullscreenGalleryActivity;

import java.util.ArrayList;

/**
 * Clicks of the file detail screen: the download toggle (pause, or resume a paused download), the
 * stop button, and the video or image preview, which opens the fullscreen gallery.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * 0 is the download toggle, 1 stop, 2 video preview and 3 image preview; any code other than
     * 0, 1 or 2 falls to the image branch.
     */
    public final int action;
    /**
     * The types of target and value depend on action; a pair that does not match its code would
     * throw ClassCastException on click.
     */
    public final Object target;
    public final Object value;

    public ViewClickListener(FileListItem item, FileDetailFragment fragment) {
        this.action = 0;
        this.target = fragment;
        this.value = item;
    }

    public ViewClickListener(FileDetailDownloadProgressView progressView, FileListItem item) {
        this.action = 1;
        this.target = progressView;
        this.value = item;
    }

    public ViewClickListener(FileDetailFragment fragment, FileListItem.PreviewInfo preview) {
        this.action = 2;
        this.target = fragment;
        this.value = preview;
    }

    public ViewClickListener(FileDetailFragment fragment, String imageUrl) {
        this.action = 3;
        this.target = fragment;
        this.value = imageUrl;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                final FileDetailFragment fragment = (FileDetailFragment) target;
                final FileListItem item = (FileListItem) value;
                final Activity activity = fragment.getActivity();
                // The fragment may be detached by the time of the click; then nothing happens.
                if (activity == null) {
                    return;
                }
                // 6014 is a paused download: it is resumed with its own type (Paid when unknown);
                // any other state pauses it.
                if (item.refreshState(activity) == 6014) {
                    // The chosen type is written back into the item before the call, so a later
                    // resume reuses it.
                    item.download(activity, (item.downloadType = (item.downloadType == null) ? DownloadRequest.DownloadType.Paid : item.downloadType), fragment, null);
                } else {
                    item.pause(activity);
                }
                return;
            }
            case 1: {
                final FileDetailDownloadProgressView progressView = (FileDetailDownloadProgressView) target;
                // Stopping needs an Activity; if the view's context is any other Context, the
                // click is ignored.
                if (progressView.getContext() instanceof Activity) {
                    ((FileListItem) value).stop((Activity) progressView.getContext());
                }
                return;
            }
            case 2: {
                final ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
                items.add(new VideoItem(((FileListItem.PreviewInfo) value).videoUrl));
                // The gallery is given a one-item list and opens at position 0, that item.
                FullscreenGalleryActivity.launch(((FileDetailFragment) target).getActivity(), 0, items);
                return;
            }
            default: {
                final ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
                // The stored string is the image URL given to the fourth constructor.
                items.add(new ImageItem((String) value));
                FullscreenGalleryActivity.launch(((FileDetailFragment) target).getActivity(), 0, items);
                return;
            }
        }
    }
}
