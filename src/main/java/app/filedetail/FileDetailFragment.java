/*
 * Shows one file's detail: title, a video preview or a paged set of images or a single image,
 * download buttons and progress, likes and comments, plus an actions sheet. The file arrives
 * through the arguments built by newInstance. onCreateView lays out the views from it and asks the
 * server whether a free download is available. As a DownloadListener, the fragment switches
 * between the open button, the download buttons and the progress view as a download changes state.
 * onResume and onPause pair up: they add and remove the buttons view as a download manager
 * listener and restore and save the pager page.
 */
package app.filedetail;

import app.downloads.ui.DownloadActionMenu;

import analytics.Analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import api.ApiError;
import api.ContextApi;

import app.filelist.BaseGallatorFragment;

import clicks.ViewClickListener;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.filedetail.FileDetailDownloadButtonsView;
import cz.gallator.app.v3.filedetail.FileDetailDownloadProgressView;
import cz.gallator.app.v3.filedetail.FileDetailView;
import cz.gallator.app.v3.filedetail.CommentsLayout;
import cz.gallator.app.v3.filedetail.LikeLayout;
import cz.gallator.app.utils.views.infiniteloading.EndlessScrollView;
import cz.gallator.app.v3.storage.v2.SelectStorageActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.log.Logger;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import callbacks.ResultCallback;

import app.bottomsheet.ActionPopup;

import api.request.ActionResult;

import app.session.AppConfig;

import app.state.DownloadListener;

import text.StringUtils;

import tracking.AnalyticsListener;

import app.downloads.ui2.DownloadListenerHub;

import app.ui.FileSizeFormatter;

public class FileDetailFragment extends BaseGallatorFragment implements DownloadListener {
    /**
     * Always 0; the move and delete actions in FileDetailClickListener read it.
     */
    public static final int DEFAULT_FLAGS;
    /**
     * onCreateView may replace this with the download manager's own item for the same slug, so it
     * can be a different object from the one in the arguments.
     */
    public FileListItem fileInfo;
    public ActionPopup actionsMenu;
    public GallatorImageViewSkeleton thumbDefaultView;
    public ViewPager thumbsPager;
    public VideoView videoView;
    /**
     * Pager page saved in onPause and restored in onResume.
     */
    public int thumbsPosition;
    public TextView titleView;
    public ThumbnailsAdapter thumbsAdapter;
    public ImageView arrowLeftView;
    public ImageView arrowRightView;
    public View openFileButton;
    public FileDetailDownloadButtonsView downloadButtonsView;
    public FileDetailDownloadProgressView downloadProgressView;
    public FileDetailView fileDetailView;
    public LikeLayout likeLayout;
    public CommentsLayout commentsLayout;
    /**
     * Set by onActivityResult so that the onResume following a storage selection skips the status
     * check; every onResume clears it.
     */
    public boolean skipReload;
    /**
     * Makes the file_detail_viewed event fire at most once per fragment instance, even though the
     * screen itself is logged on every resume.
     */
    public boolean analyticsSent;

    public FileDetailFragment() {
        this.thumbsPosition = 0;
        this.skipReload = false;
        this.analyticsSent = false;
        this.actionsMenu = null;
    }

    /**
     * Argument keys: "fli" holds the serialized file item, "password" is applied to the item in
     * onCreateView, and "source" is only sent with analytics when it is not empty.
     */
    public static FileDetailFragment newInstance(final FileListItem fileListItem, final String s, final String s2) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("fli", fileListItem);
        bundle.putString("password", s);
        bundle.putString("source", s2);
        final FileDetailFragment fileDetailFragment = new FileDetailFragment();
        fileDetailFragment.setArguments(bundle);
        return fileDetailFragment;
    }

    @Override
    public void onCancelled(final DownloadRequest downloadRequest) {
        // Visibility values are those of View: 0 is VISIBLE and 8 is GONE. Cancelling returns the
        // screen to the download buttons.
        this.openFileButton.setVisibility(8);
        this.downloadButtonsView.setVisibility(0);
        this.downloadProgressView.setVisibility(8);
    }

    @Override
    public void onProgress(final DownloadRequest downloadRequest, final float n, final long n2, final long n3) {
        // Progress only hides the open button and forwards the numbers. The buttons view keeps
        // whatever visibility onRunning or onQueued left.
        this.openFileButton.setVisibility(8);
        this.downloadProgressView.onProgress(downloadRequest, n, n2, n3);
    }

    @Override
    public void onRunning(final DownloadRequest downloadRequest) {
        this.openFileButton.setVisibility(8);
        this.downloadButtonsView.setVisibility(8);
        this.downloadProgressView.onRunning(downloadRequest);
    }

    @Override
    public void onPaused(final DownloadRequest downloadRequest) {
        this.openFileButton.setVisibility(8);
        this.downloadButtonsView.setVisibility(8);
        this.downloadProgressView.onPaused(downloadRequest);
    }

    @Override
    public void onError(final DownloadRequest downloadRequest, final int n, final String s) {
        this.openFileButton.setVisibility(8);
        this.downloadButtonsView.setVisibility(0);
        this.downloadProgressView.setVisibility(8);
        // The error dialog appears only for downloads flagged autoRestart, and never when the text
        // is the captcha-cancelled message. Otherwise the failure just brings back the buttons.
        if (downloadRequest.autoRestart && !ApiError.captchaCancelled.message.equals(s)) {
            FileSizeFormatter.showDownloadErrorDialog(this.getActivity(), n, s, this.fileInfo);
        }
    }

    /**
     * A completed download brings back the open button and re-checks free-download availability
     * for the buttons.
     */
    @Override
    public void onCompleted(final DownloadRequest downloadRequest) {
        this.openFileButton.setVisibility(0);
        this.downloadButtonsView.setVisibility(8);
        this.downloadProgressView.setVisibility(8);
        FileSizeFormatter.maybeRequestReview(this.getActivity());
        this.updateDownloadButtons(this.fileInfo);
    }

    @Override
    public void onQueued(final DownloadRequest downloadRequest) {
        // Unlike the other states, queueing leaves the open button alone.
        this.downloadButtonsView.setVisibility(8);
        this.downloadProgressView.onQueued(downloadRequest);
    }

    @Override
    public void onRemoved(final DownloadRequest downloadRequest) {
        this.downloadButtonsView.setVisibility(0);
        this.downloadProgressView.setVisibility(8);
    }

    @Override
    public void onFragmentVisibilityChanged(final Fragment fragment, final boolean b) {
        // The fragment removes itself when the notified fragment is not a file detail and the flag
        // is false. Notifications about any file detail fragment never remove it.
        if (!(fragment instanceof FileDetailFragment) && !b) {
            final FragmentManager fragmentManager = this.getParentFragmentManager();
            fragmentManager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // getResultExtras gives null for results that are not a storage selection, and those are
        // ignored.
        final Bundle resultExtras = SelectStorageActivity.getResultExtras(n, n2, intent);
        if (resultExtras != null && this.fileInfo != null) {
            // Set before downloading so that the onResume Android delivers after this result does
            // not run checkStatus over the download just started.
            this.skipReload = true;
            this.fileInfo.downloadFromActivityResult(this.getContext(), this, resultExtras);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "file_detail";
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.v3_fragment_filedetail, viewGroup, false);
        this.setupToolbar((Toolbar)inflate.findViewById(R.id.toolbar));
        this.setBackArrowVisible(true);
        this.setTitleResource(R.string.file_detail);
        final Context context = this.getActivity();
        // Masking with 0xF keeps the screen size bits; 3 and above means large or extra-large
        // screens. On those, the thumbnail area is fixed at 400 dp (unit 1 is dip).
        if (context != null && (context.getResources().getConfiguration().screenLayout & 0xF) >= 3) {
            final View viewById = inflate.findViewById(R.id.thumbs);
            final ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            layoutParams.height = (int)TypedValue.applyDimension(1, 400.0f, this.getResources().getDisplayMetrics());
            viewById.setLayoutParams(layoutParams);
        }
        this.videoView = (VideoView)inflate.findViewById(R.id.video_view);
        this.thumbsPager = (ViewPager)inflate.findViewById(R.id.thumbs_viewpager);
        (this.arrowLeftView = (ImageView)inflate.findViewById(R.id.arrow_left)).setOnClickListener((View.OnClickListener)new FileDetailClickListener(this, 0));
        (this.arrowRightView = (ImageView)inflate.findViewById(R.id.arrow_right)).setOnClickListener((View.OnClickListener)new FileDetailClickListener(this, 1));
        this.thumbDefaultView = (GallatorImageViewSkeleton)inflate.findViewById(R.id.thumb_default);
        (this.openFileButton = inflate.findViewById(R.id.open_file_button)).setOnClickListener((View.OnClickListener)new FileDetailClickListener(this, 2));
        (this.downloadButtonsView = (FileDetailDownloadButtonsView)inflate.findViewById(R.id.file_download_buttons_view)).setFreeDownloadButtonClickedListener((View.OnClickListener)new FileDetailClickListener(this, 3));
        ((FileDetailDownloadButtonsView)this.downloadButtonsView).setFastDownloadButtonClickedListener((View.OnClickListener)new FileDetailClickListener(this, 4));
        this.downloadProgressView = (FileDetailDownloadProgressView)inflate.findViewById(R.id.file_download_progress_view);
        this.fileDetailView = (FileDetailView)inflate.findViewById(R.id.file_detail_view);
        // Without arguments nothing below runs, and the views keep their layout defaults.
        if (this.getArguments() != null) {
            final FileListItem fileInfo = (FileListItem)this.getArguments().getSerializable("fli");
            if (fileInfo != null) {
                this.fileInfo = fileInfo;
                final DownloadManager2 downloadManager = DownloadManager2.getInstance(this.getContext());
                if (downloadManager != null) {
                    // If the download manager already tracks this slug, its item replaces the
                    // argument item so download state is shared, after the argument's checked flag
                    // is copied over. The views below are still set from the argument item.
                    final DownloadListenerHub hub = downloadManager.getDownload(fileInfo.slug);
                    if (hub != null && hub.fileListItem != null) {
                        hub.fileListItem.checked = fileInfo.checked;
                        this.fileInfo = hub.fileListItem;
                    }
                }
                this.setTitleResource(fileInfo.inTrash ? R.string.file_detail_in_trash : R.string.file_detail);
                (this.titleView = (TextView)inflate.findViewById(R.id.title)).setText((CharSequence)fileInfo.name);
                this.downloadButtonsView.setItem(fileInfo);
                final FileDetailDownloadProgressView downloadProgressView = this.downloadProgressView;
                // The progress view's toggle and stop buttons are wired to the argument item.
                ViewClickListener listener = new ViewClickListener(fileInfo, this);
                downloadProgressView.toggleButton.setOnClickListener((View.OnClickListener)listener);
                final FileDetailDownloadProgressView downloadProgressView2 = this.downloadProgressView;
                listener = new ViewClickListener(downloadProgressView2, fileInfo);
                downloadProgressView2.stopButton.setOnClickListener((View.OnClickListener)listener);
                this.fileDetailView.setItem(fileInfo);
                (this.likeLayout = (LikeLayout)inflate.findViewById(R.id.likes)).setItem(fileInfo);
                this.commentsLayout = (CommentsLayout)inflate.findViewById(R.id.comments);
                ((EndlessScrollView)inflate.findViewById(R.id.scroll)).setOnBottomReachedListener(this.commentsLayout);
                this.commentsLayout.loadComments(fileInfo);
                final FileListItem.PreviewInfo preview = fileInfo.preview;
                // A non-empty video URL takes precedence over images. The video plays with the
                // app's User-Agent header and restarts from the start when it ends, and the pager
                // and arrows are hidden.
                if (preview != null && !StringUtils.isEmpty(preview.videoUrl)) {
                    final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
                    linkedHashMap.put("User-Agent", AppConfig.getUserAgent());
                    this.videoView.setOnClickListener((View.OnClickListener)new ViewClickListener(this, preview));
                    this.videoView.setVisibility(0);
                    this.videoView.setVideoURI(Uri.parse(preview.videoUrl), (Map)linkedHashMap);
                    this.videoView.setOnCompletionListener(new VideoLoopListener(this));
                    this.videoView.start();
                    this.thumbsPager.setVisibility(8);
                    this.arrowLeftView.setVisibility(8);
                    this.arrowRightView.setVisibility(8);
                }
                else {
                    this.videoView.setVisibility(8);
                    final List<String> mediumImages = fileInfo.mediumImages;
                    // A null list counts as 0 images. Two or more images use the pager with
                    // arrows, while 0 or 1 fall back to a single image; for example, one medium
                    // image takes the single-image branch.
                    if ((mediumImages == null ? 0 : mediumImages.size()) > 1) {
                        this.thumbDefaultView.setVisibility(8);
                        this.thumbsPager.setVisibility(0);
                        this.arrowLeftView.setVisibility(0);
                        this.arrowRightView.setVisibility(0);
                        final ThumbnailsAdapter thumbsAdapter = this.thumbsAdapter = new ThumbnailsAdapter(this, mediumImages);
                        this.thumbsPager.setAdapter(thumbsAdapter);
                    }
                    else {
                        this.thumbsPager.setVisibility(8);
                        this.arrowLeftView.setVisibility(8);
                        this.arrowRightView.setVisibility(8);
                        this.thumbDefaultView.setVisibility(0);
                        String s;
                        // The image is chosen in this order: the preview's large image, then the
                        // first image URL, then the thumbnail URL. The same URL is handed to the
                        // click listener.
                        if (preview != null && !StringUtils.isEmpty(preview.largeImage)) {
                            s = preview.largeImage;
                        }
                        else if (!StringUtils.isEmpty(fileInfo.getFirstImageUrl())) {
                            s = fileInfo.getFirstImageUrl();
                        }
                        else {
                            s = fileInfo.getThumbnailUrl();
                        }
                        this.thumbDefaultView.loadImage(s);
                        this.thumbDefaultView.setOnClickListener((View.OnClickListener)new ViewClickListener(this, s));
                    }
                }
                // Runs in both the video and the image cases.
                this.updateDownloadButtons(fileInfo);
            }
            // The password goes onto the current item, which may be the download manager's item
            // chosen above.
            if (this.fileInfo != null) {
                this.fileInfo.setPassword(this.getArguments().getString("password"));
            }
        }
        return inflate;
    }

    /**
     * Asks the downloads API about free downloads for this one slug and updates the buttons and
     * like layout when the answer arrives. Nothing happens without an item or a context, and
     * failures are ignored.
     */
    public final void updateDownloadButtons(final FileListItem fileListItem) {
        if (fileListItem == null) {
            return;
        }
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        final String slug = fileListItem.slug;
        ContextApi.fromContext(context).downloadsApi.checkFreeDownloads(Collections.singletonList(slug), new ResultCallback<ActionResult>() {
            @Override
            public void onSuccess(final ActionResult actionResult, final int status) {
                final FileDetailDownloadButtonsView buttonsView = FileDetailFragment.this.downloadButtonsView;
                final FileListItem item = fileListItem;
                // A missing entry for the slug disables voting.
                final ActionResult.FileEntry capability = actionResult.entries.get(slug);
                FileDetailFragment.this.likeLayout.setCanVote(capability != null && capability.canVote);
                // Free-download availability is stored in freeButtonHidden. Only when it is true
                // is the credit view hidden, and the fast button is then relabelled as free unless
                // the item's state is 6008, 6009, 6010 or 6014.
                if ((buttonsView.freeButtonHidden = actionResult.isDownloadAvailable(slug))) {
                    final int state = item.refreshState(buttonsView.getContext());
                    buttonsView.requiredCreditView.setVisibility(8);
                    if (state != 6008 && state != 6009 && state != 6010 && state != 6014) {
                        buttonsView.fastDownloadButton.setText(R.string.download_fast_for_free);
                    }
                }
            }

            @Override
            public void onFailure(final ActionResult actionResult, final ApiException ex) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Inflating only into an empty menu keeps repeated calls from adding the items twice.
        if (!menu.hasVisibleItems()) {
            menuInflater.inflate(R.menu.menu_file_detail, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.more_menu && this.fileInfo != null) {
            final FragmentActivity activity = this.getGallatorActivity();
            // The sheet opens only when this fragment is the one currently in fragment_container,
            // so a detail covered by another screen does not react.
            if (activity != null && this.equals(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))) {
                final DownloadActionMenu downloadActionMenu = new DownloadActionMenu();
                downloadActionMenu.addAction(this.getActivity(), this.fileInfo, 2, new DownloadActionMenu.ActionHandler() {
                    @Override
                    public void onDownload(final Activity activity, final FileListItem fileListItem) {
                        // Downloading from the sheet always uses the Paid type with the path
                        // selector. It does nothing once fileInfo is null.
                        if (FileDetailFragment.this.fileInfo != null) {
                            FileDetailFragment.this.fileInfo.downloadWithPathSelector(FileDetailFragment.this.getActivity(), DownloadRequest.DownloadType.Paid, FileDetailFragment.this);
                        }
                    }

                    @Override
                    public void onResume(final Activity activity, final FileListItem fileListItem) {
                        // Resume acts only in state 6014. A missing download type defaults to Paid
                        // and is written back to the item before the download starts.
                        if (fileListItem.refreshState(activity) == 6014) {
                            fileListItem.download(activity, (fileListItem.downloadType = ((fileListItem.downloadType == null) ? DownloadRequest.DownloadType.Paid : fileListItem.downloadType)), FileDetailFragment.this, null);
                        }
                    }
                });
                // Rename, move and remove (action codes 5, 6 and 7) are offered only for items
                // whose checked flag is set. Sort orders 3, 4 and 8 place them among the sheet's
                // other entries.
                if (this.fileInfo.checked) {
                    final DownloadActionMenu.MenuItem2 menuItem2 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_edit, R.string.rename, (View.OnClickListener)new FileDetailClickListener(this, 5));
                    menuItem2.sortOrder = 3.0f;
                    downloadActionMenu.items.add(menuItem2);
                    final DownloadActionMenu.MenuItem2 menuItem3 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_move, R.string.move_files, (View.OnClickListener)new FileDetailClickListener(this, 6));
                    menuItem3.sortOrder = 4.0f;
                    downloadActionMenu.items.add(menuItem3);
                    final DownloadActionMenu.MenuItem2 menuItem4 = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_trash, R.string.remove_file, (View.OnClickListener)new FileDetailClickListener(this, 7));
                    menuItem4.sortOrder = 8.0f;
                    downloadActionMenu.items.add(menuItem4);
                }
                // The sheet is kept so that onPause can dismiss it.
                this.actionsMenu = downloadActionMenu.showSheet(this.getActivity(), null);
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.actionsMenu = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        final FragmentActivity activity = this.getActivity();
        if (this.fileInfo != null) {
            // Mirrors onResume: unregisters from the item and removes the buttons view from the
            // download manager's listeners.
            this.fileInfo.removeListener(activity, this);
            final FileListItem fileInfo = this.fileInfo;
            final FileDetailDownloadButtonsView downloadButtonsView = this.downloadButtonsView;
            Objects.requireNonNull(fileInfo);
            final DownloadManager2 downloadManager = DownloadManager2.getInstance(activity);
            if (downloadManager != null) {
                downloadManager.listeners.remove(downloadButtonsView);
            }
        }
        // Saved here because onResume restores it with setCurrentItem.
        this.thumbsPosition = this.thumbsPager.getCurrentItem();
        if (this.actionsMenu != null) {
            this.actionsMenu.dismiss();
            this.actionsMenu = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = this.getActivity();
        // checkStatus is skipped once after a storage selection. The flag is cleared on every
        // resume, so later resumes check again.
        if (!this.skipReload && this.fileInfo != null && activity != null) {
            this.fileInfo.checkStatus(activity, this);
        }
        this.skipReload = false;
        if (this.fileInfo != null) {
            final FileListItem fileInfo = this.fileInfo;
            final FileDetailDownloadButtonsView downloadButtonsView = this.downloadButtonsView;
            Objects.requireNonNull(fileInfo);
            final DownloadManager2 downloadManager = DownloadManager2.getInstance(activity);
            if (downloadManager != null) {
                downloadManager.listeners.add(downloadButtonsView);
            }
        }
        this.thumbsPager.setCurrentItem(this.thumbsPosition);
        try {
            // Only a visible video is restarted, and any exception from starting it is logged
            // rather than thrown.
            if (this.videoView != null && this.videoView.getVisibility() == 0) {
                this.videoView.start();
            }
        }
        catch (Exception ex) {
            Logger.logException(ex);
        }
        Analytics.getInstance().logScreen(activity, "file_detail");
        // The flag is set even when no file is loaded. In that case the viewed event is never sent
        // for this instance.
        if (!this.analyticsSent) {
            this.analyticsSent = true;
            if (this.fileInfo != null) {
                String string;
                if (this.getArguments() != null) {
                    string = this.getArguments().getString("source");
                }
                else {
                    string = null;
                }
                final AnalyticsListener.EventParams eventParams = new AnalyticsListener.EventParams();
                eventParams.put("content_type", this.fileInfo.contentType);
                // The file size is reduced to a category before it is logged.
                eventParams.put("size", FileSizeFormatter.getSizeCategory(this.fileInfo.fileSize));
                if (!StringUtils.isEmpty(string)) {
                    eventParams.put("source", string);
                }
                Analytics.getInstance().logEvent(activity, "file_detail_viewed", eventParams);
            }
        }
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
