/*
 * Shows one file's details and drives its download from a single screen. start packs the entry,
 * password and source into the intent, and processIntent, called from both onCreate and
 * onNewIntent, reads them back. processIntent prefers the live entry held by DownloadService,
 * fills the labels, and starts thumbnail and detail loading. onResume builds the thumbnail area,
 * registers the activity as a download and slow-download listener and logs analytics, while
 * onPause unregisters it and remembers the pager page. The listener callbacks then rewrite the two
 * download buttons, the more button and the progress bar as the download changes state, and the
 * button handlers pick actions from the entry's numeric status.
 */
package cz.gallator.app.files.detail;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithSearchBar;
import cz.gallator.app.files.detail.params.FileParamsPopupActivity;
import cz.gallator.app.files.imageslider.FullScreenImageSlider;
import cz.gallator.app.files.likebox.LikeboxIndicator;
import cz.gallator.app.files.myfiles.MyFilesListActivity;
import cz.gallator.app.files.storage.StorageInfoView;
import cz.gallator.app.files.storage.v2.SelectStorageActivity;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;

import d.b.k.k_2;

import e.f.a.c.b0.p;

import f.b.a.Session;
import f.b.a.d0.CheckedItemsUtil;
import f.b.a.r.Analytics;
import f.b.a.t.SlowDownloadListener;
import f.b.a.t.DownloadInfo;
import f.b.a.t.l.DownloadItem;
import f.b.a.t.l.DownloadListener;
import f.b.a.t.l.DownloadService;
import f.b.a.u.FileEntry;
import f.b.a.u.n.ActionItem;
import f.b.a.u.n.FavoriteCallback;
import f.b.a.u.n.FileDetailLoader;
import f.b.a.u.n.ThumbCallback;
import f.b.a.u.r.FavoritesHolder;
import f.b.a.y.c.ApiClient;
import f.b.a.y.c.FavoritesManager;
import f.b.a.r.f.a.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDetailActivity extends ActivityWithSearchBar implements DownloadListener, SlowDownloadListener {

    /**
     * Pager page saved in onPause and restored at the end of onResume, so returning to the screen
     * keeps the thumbnail the user was on.
     */
    public int pagePosition = 0;

    /**
     * Serves one inflated page per URL in thumbs; tapping a page opens the full-screen slider at
     * that page's own position with the whole list.
     */
    public class ThumbsPagerAdapter extends d.c0.a.a {

        public final ArrayList<String> thumbs;
        public final LayoutInflater inflater;

        public ThumbsPagerAdapter(ArrayList<String> thumbs) {
            this.thumbs = thumbs;
            inflater = LayoutInflater.from(FileDetailActivity.this);
        }

        @Override
        public int a() {
            // The page count equals the number of thumbnail URLs.
            return thumbs.size();
        }

        @Override
        public Object a(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.activity_file_detail_viewpager_item, container, false);

            GallatorImageViewSkeleton imageView = (GallatorImageViewSkeleton) itemView.findViewById(R.id.imageView);
            imageView.setImageFromUrl(thumbs.get(position));
            imageView.setOnClickListener(v -> FullScreenImageSlider.start(FileDetailActivity.this, position, thumbs));

            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean a(View view, Object object) {
            // A page view matches its key only when it is the very same object, because page
            // creation returns the view as its own key.
            return view.equals(object);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            // Detaches the page created earlier; object is that same view.
            container.removeView((View) object);
        }
    }

    /**
     * Current entry set by processIntent. Most handlers and callbacks use it directly, so they
     * rely on processIntent having loaded an entry.
     */
    public FileEntry detailItem;
    /**
     * Row picked in the more-actions dialog. -1 means none, and it is reset to -1 each time the
     * dialog is built.
     */
    public int selectedIndex = -1;
    /**
     * Set by restartDownload so the next onResume skips registering the DownloadListener once;
     * that onResume then clears it.
     */
    public boolean skipResume = false;

    public ViewPager thumbsPager;
    public ImageView arrowLeft;
    public ImageView arrowRight;
    public GallatorImageViewSkeleton defaultThumb;

    public TextView titleView;
    public LikeboxIndicator ratingIndicator;
    public TextView passProtectedLabel;
    public ImageView visibilityIcon;

    public ImageButton infoButton;
    public ImageButton favoriteButton;
    public TextView fileInfo;
    public Button freeDownloadButton;
    public Button fastDownloadButton;
    public AppCompatImageButton downloadMoreButton;
    public FrameLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    public StorageInfoView storageInfo;

    /**
     * Does nothing if from or detailItem is null. The extras "fli", "password" and "source" are
     * read back by processIntent and onResume.
     */
    public static void start(Context from, FileEntry detailItem, String password, String source) {
        if (from != null && detailItem != null) {
            Intent item = new Intent(from, FileDetailActivity.class);
            item.putExtra("fli", detailItem);
            item.putExtra("password", password);
            item.putExtra("source", source);
            from.startActivity(item);
        }
    }

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_file_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = (TextView) findViewById(R.id.title);
        passProtectedLabel = (TextView) findViewById(R.id.pass_protected_archive);

        // thumbnail size
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // On a large or xlarge layout, the thumbnail strip is forced to 400dp, which becomes 800
        // pixels at a density of 2; smaller screens keep the layout height.
        boolean isTabletScreen = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTabletScreen) {
            // resize horizontal thumb
            View thumbs = findViewById(R.id.thumbs);
            ViewGroup.LayoutParams params = thumbs.getLayoutParams();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 400, getResources().getDisplayMetrics());
            thumbs.setLayoutParams(params);
        }

        thumbsPager = (ViewPager) findViewById(R.id.thumbs_viewpager);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        defaultThumb = (GallatorImageViewSkeleton) findViewById(R.id.thumb_default);
        ratingIndicator = (LikeboxIndicator) findViewById(R.id.rating);

        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(v -> {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_title));
            // Shares detailItem's link, so this only works after processIntent has loaded an
            // entry.
            i.putExtra(android.content.Intent.EXTRA_TEXT, detailItem.getShareLink());
            startActivity(Intent.createChooser(i, ""));
        });

        infoButton = (ImageButton) findViewById(R.id.info);
        infoButton.setOnClickListener(v -> FileParamsPopupActivity.start(FileDetailActivity.this, detailItem));

        favoriteButton = (ImageButton) findViewById(R.id.favorite);
        // Does nothing without a loaded entry or a signed-in user. An entry that is already a
        // favorite opens the favorites folder instead of toggling. Otherwise the message and the
        // filled button appear before the server call, and FavoriteCallback receives the result.
        favoriteButton.setOnClickListener(v -> {
            if (detailItem == null) return;

            if (Session.currentUser(FileDetailActivity.this) == null) return;

            ApiClient api = ApiClient.getInstance(FileDetailActivity.this);
            FavoritesManager favoritesManager = api.favorites;

            boolean isFavorite = favoritesManager != null && favoritesManager.isFavorite(detailItem);
            if (isFavorite) {
                FavoritesHolder folder = favoritesManager.folder;
                if (folder != null) {
                    MyFilesListActivity.startFolder(FileDetailActivity.this, folder.id);
                }
            } else {
                FileDetailActivity.this.showMessage(R.string.marked_as_favorite);
                updateFavoriteButton(true);
                detailItem.setFavorite(FileDetailActivity.this, new FavoriteCallback(FileDetailActivity.this));
            }
        });

        visibilityIcon = (ImageView) findViewById(R.id.visibility);

        // File information
        fileInfo = (TextView) findViewById(R.id.file_info);

        // Buttons
        freeDownloadButton = (Button) findViewById(R.id.free_download_button);
        freeDownloadButton.setOnClickListener(v -> startFreeDownload());

        fastDownloadButton = (Button) findViewById(R.id.fast_download_button);
        fastDownloadButton.setOnClickListener(v -> {
            // The status number comes from the entry. 6008 ignores the tap, 6009 pauses a paid
            // download or stops any other, 6010 opens the file, 6014 restarts with the stored
            // type, and any other status starts a paid download.
            int status = detailItem.getStatus(FileDetailActivity.this);
            switch (status) {
                case 6008:
                    break;

                case 6009:
                    if (isPaidDownload()) {
                        pauseDownload();
                    } else {
                        stopDownload();
                    }
                    break;

                case 6010: {
                    detailItem.open(FileDetailActivity.this);
                } break;

                case 6014:
                    // An entry with no recorded download type is treated as paid when started from
                    // status 6014.
                    if (detailItem.downloadType == null) {
                        detailItem.downloadType = DownloadItem.Type.Paid;
                    }

                    detailItem.start(FileDetailActivity.this, detailItem.downloadType, FileDetailActivity.this, null);
                    break;

                default:
                    FileDetailActivity.this.startPaidDownload();
                    break;
            }
        });

        downloadMoreButton = findViewById(R.id.download_more);
        // With status 6010, this button asks for confirmation and deletes the file through the
        // second listener; for other statuses it offers a single-choice list of actions.
        downloadMoreButton.setOnClickListener(v -> {
            if (detailItem != null) {
                int status = detailItem.getStatus(this);

                if(status == 6010){
                    p.a(FileDetailActivity.this, R.string.are_you_sure_delete_file,
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                        }, (DialogInterface.OnClickListener) (dialog, which) -> {
                            detailItem.delete(FileDetailActivity.this);
                        });
                } else {

                    List<ActionItem> items = new ArrayList<>();

                    // Status 6009 always offers Stop and adds Pause only for paid downloads. 6014
                    // offers Continue and Stop only when paid. A free download at 6014, like any
                    // other status, yields an empty list and no dialog.
                    switch (status) {
                        case 6009:
                            if (isPaidDownload()) {
                                items.add(new ActionItem(ActionItem.Action.Pause, getString(R.string.pause)));
                            }
                            items.add(new ActionItem(ActionItem.Action.Stop, getString(R.string.stop)));
                            break;
                        case 6014:
                            if (isPaidDownload()) {
                                items.add(new ActionItem(ActionItem.Action.Continue, getString(R.string.resume)));
                                items.add(new ActionItem(ActionItem.Action.Stop, getString(R.string.stop)));
                            }
                            break;
                    }

                    if (items.size() > 0) {
                        k_2.a builder = new k_2.a(FileDetailActivity.this);
                        selectedIndex = -1;
                        builder.a(R.string.what_to_do);
                        ArrayAdapter<ActionItem> adapter = new ArrayAdapter<>(
                            FileDetailActivity.this,
                            R.layout.select_dialog_singlechoice,
                            items
                        );
                        // A checked item of -1 starts the list with nothing selected; a tap only
                        // records the index, and the action runs on OK.
                        builder.a(adapter, -1, (dialogInterface, i) -> selectedIndex = i);
                        builder.b(android.R.string.ok, (dialogInterface, i) -> {
                            // OK with no row picked, or with an index outside the list, does
                            // nothing.
                            if (selectedIndex < 0 || selectedIndex >= items.size()) return;

                            ActionItem action = items.get(selectedIndex);
                            if (action != null) {
                                // Actions are dispatched by their position in the enum
                                switch (action.action.ordinal()) {
                                    // Only ordinals 0, 1 and 3 are handled; any other selected
                                    // action is ignored.
                                    case 0:
                                        detailItem.pause(FileDetailActivity.this);
                                        break;
                                    case 1:
                                        stopDownload();
                                        break;
                                    case 3:
                                        restartDownload(null);
                                        // The flag is cleared right away, so unlike a restart from
                                        // onActivityResult, the next onResume still registers the
                                        // download listener.
                                        skipResume = false;
                                        break;
                                }
                            }
                        });
                        builder.a(android.R.string.cancel, (dialogInterface, i) -> {
                        });
                        builder.a().show();
                    }
                }
            }
        });

        // Download progress bar and its additional elements
        progressContainer = (FrameLayout) findViewById(R.id.progress_container);
        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
        progressText = (TextView) findViewById(R.id.download_progress);

        storageInfo = (StorageInfoView) findViewById(R.id.storage_info);

        // Must run after all views are looked up, since processIntent writes into them.
        processIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (actionBar != null) {
            actionBar.e(false);
        }
        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * A missing intent or entry closes the screen. Otherwise the entry is swapped for the one
     * DownloadService tracks under the same id, so the buttons and progress reflect that running
     * download rather than the copy passed in the intent.
     */
    public final void processIntent(Intent intent) {
        if (intent == null) {
            Log.e("GallatorAPP", "processIntent intent == null");
            finish();
            return;
        }

        // Load data from the intent
        FileEntry detailItem = (FileEntry) intent.getSerializableExtra("fli");
        if (detailItem == null) {
            Log.e("GallatorAPP", "processIntent detailItem == null");
            this.detailItem = null;
            finish();
            return;
        }

        // Check if we're already downloading this file, and if so, replace it with the newest version
        DownloadService downloadService = DownloadService.getInstance(this);
        if (downloadService != null) {
            DownloadInfo info = downloadService.find(detailItem.id);
            if (info != null) {
                FileEntry entry = info.entry;
                if (entry != null) {
                    detailItem = entry;
                }
            }
        }
        this.detailItem = detailItem;

        // The info button shows only for video, audio or archive entries that are not password
        // protected.
        infoButton.setVisibility((("video".equals(detailItem.type) || "audio".equals(detailItem.type) || "archive".equals(detailItem.type)) && !detailItem.passProtected) ? View.VISIBLE : View.GONE);
        // The password is set on whichever entry was chosen above, including one taken from
        // DownloadService.
        detailItem.setPassword(intent.getStringExtra("password"));

        titleView.setText(detailItem.name);
        passProtectedLabel.setVisibility(detailItem.passProtected ? View.VISIBLE : View.GONE);

        ratingIndicator.setLikeCount(detailItem.likeCount);

        // Visibility icon
        switch (detailItem.privacy) {
            // Any other privacy value leaves the icon the view already had.
            case "public_file":
                visibilityIcon.setImageDrawable(d.b.l.a.a.c(this, R.drawable.ic_vector_public));
                break;
            case "private_file":
                visibilityIcon.setImageDrawable(d.b.l.a.a.c(this, R.drawable.ic_vector_private));
                break;
            case "with_link":
                visibilityIcon.setImageDrawable(d.b.l.a.a.c(this, R.drawable.ic_vector_link));
                break;
        }

        // File information
        TextView info = fileInfo;
        FileEntry item = detailItem;
        // Each non-empty part is followed by " | " before the details label. For example, folder
        // "Docs", an empty date and size "2 MB" give "Docs | 2 MB | " plus the details text.
        StringBuilder builder = new StringBuilder();

        String folder = item.folder;
        if (folder != null && folder.length() > 0) {
            builder.append(item.folder);
            builder.append(" | ");
        }

        String date = item.getDateLabel();
        if (date.length() > 0) {
            builder.append(date);
            builder.append(" | ");
        }

        String size = item.getSizeLabel();
        if (size.length() > 0) {
            builder.append(size);
            builder.append(" | ");
        }

        builder.append(item.getDetailsLabel());
        info.setText(builder.toString());

        // Buttons
        setMoreButtonState(false, R.drawable.ic_vector_arrow_down);
        // Resets to the idle look until listeners report the real state. The more button is
        // disabled, and since 1 is above the 0.9999 cutoff, the progress bar is hidden.
        updateProgress(1, null);

        if (detailItem != null) {
            String id = detailItem.id;
            // Thumbnails are requested for just this id, and ThumbCallback receives the result.
            ApiClient.getInstance(FileDetailActivity.this)
                    .fileLoader.load(
                            Collections.singletonList(id),
                            new ThumbCallback(FileDetailActivity.this, id)
                    );
        }

        if (detailItem != null) {
            final FileDetailLoader.Task task = new FileDetailLoader.Task(FileDetailActivity.this, detailItem);
            task.run();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null bundle means a storage was chosen, so the download restarts with it. This
        // runs before onResume, so the skipResume set by restartDownload applies to that very
        // resume.
        Bundle chosenStorage = SelectStorageActivity.getResultExtras(requestCode, resultCode, data);
        if (chosenStorage != null) {
            restartDownload(chosenStorage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listener types are dropped here and registered again in onResume, so callbacks only
        // reach the screen while it is resumed.
        detailItem.unregister(FileDetailActivity.this, (DownloadListener) FileDetailActivity.this);
        detailItem.unregister(FileDetailActivity.this, (SlowDownloadListener) this);

        pagePosition = thumbsPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();

        FileEntry detailItem = this.detailItem;
        if (detailItem == null) {
            p.b("GallatorAPP", "loadThumbs == null");
        } else {
            // Thumbnail for the viewpager
            ArrayList<String> thumbsList = detailItem.getThumbs();

            if (thumbsList == null) {
                p.c("GallatorAPP", "thumbsList == null");
            } else {
                int listSize = thumbsList.size();
                p.b("GallatorAPP", "trying load " + listSize + " thumbs");
                // load thumbs
                if (listSize <= 1) {
                    thumbsPager.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    defaultThumb.setVisibility(View.VISIBLE);

                    ArrayList<String> loadThumbs = detailItem.getThumbs();
                    String thumb = null;
                    if (loadThumbs!=null&& loadThumbs.size()>=1)
                        thumb = loadThumbs.get(0);

                    // && binds tighter than ||, so thumbUrl wins when it contains "images/ico" or
                    // when the list gave no usable first URL. For example, an empty list leaves
                    // thumb null, which falls back to thumbUrl.
                    if (detailItem.thumbUrl != null && detailItem.thumbUrl.contains("images/ico") || thumb==null || thumb.length()<1)
                        thumb = detailItem.thumbUrl;

                    defaultThumb.setImageFromUrl(thumb);

                    final String imageUrl = thumb;
                    // The URL is copied into a final local because thumb is reassigned above and
                    // the lambda can only capture an effectively final value.
                    defaultThumb.setOnClickListener(v -> FullScreenImageSlider.showScreen(FileDetailActivity.this, imageUrl));
                } else {
                    thumbsPager.setVisibility(View.VISIBLE);
                    arrowLeft.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.VISIBLE);
                    defaultThumb.setVisibility(View.GONE);
                    thumbsPager.setAdapter(new ThumbsPagerAdapter(thumbsList));
                }
            }
        }

        // Register for ongoing downloads
        if (!skipResume) {
            // Skipped once after restartDownload sets skipResume; the slow-download listener below
            // is registered in both cases.
            detailItem.register(FileDetailActivity.this, (DownloadListener) FileDetailActivity.this);
        } else {
            // clear flag
            skipResume = false;
        }

        detailItem.register(FileDetailActivity.this, (SlowDownloadListener) this);
        storageInfo.updateStorageInfo();

        // The favorite look is only refreshed for a signed-in user; a missing FavoritesManager
        // gives the non-favorite look.
        if (Session.currentUser(FileDetailActivity.this) != null) {
            ApiClient api = ApiClient.getInstance(FileDetailActivity.this);
            FavoritesManager favoritesManager = api.favorites;

            if (favoritesManager != null) {
                updateFavoriteButton(favoritesManager.isFavorite(detailItem));
            } else {
                updateFavoriteButton(false);
            }
        }

        // Restores the page saved in onPause; on the first show this is page 0.
        thumbsPager.setCurrentItem(pagePosition);
        Analytics.getInstance().logScreen(this, "file_detail");

        // Logged once per activity instance. source is added only when the check on it returns
        // false.
        if (!viewedTracked) {
            viewedTracked = true;

            String source = getIntent().getStringExtra("source");

            AnalyticsEvent fileDetailViewed = new AnalyticsEvent();

            fileDetailViewed.put("content_type", detailItem.type);
            fileDetailViewed.put("size", CheckedItemsUtil.formatSize(detailItem.size));

            if (!i.c.u.c_2.a(source)) {
                fileDetailViewed.put("source", source);
            }

            Analytics.getInstance().logEvent(FileDetailActivity.this, "file_detail_viewed", fileDetailViewed);
        }
    }

    /**
     * When true, the free button stays hidden and the fast button uses the download_fast_for_free
     * label in the idle, cancelled and failed states; onSlowDownloadAvailable also keeps the free
     * button hidden.
     */
    public boolean freeOnly = false;
    public boolean viewedTracked = false;

    public final void updateFavoriteButton(boolean isFavorite) {
        // Only changes the look. favoriteButton is null until onCreate looks it up, hence the
        // guard.
        if (favoriteButton == null) return;

        if (isFavorite) {
            favoriteButton.setBackgroundResource(R.drawable.rounded_purple_gradient_button);
            favoriteButton.setImageResource(R.drawable.ic_vector_favorite_focused);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.rounded_grey_gradient_bordered);
            favoriteButton.setImageResource(R.drawable.ic_vector_favorite);
        }
    }

    public void startFreeDownload() {
        detailItem.start(this, DownloadItem.Type.Free, this);
    }

    public void startPaidDownload() {
        detailItem.start(this, DownloadItem.Type.Paid, this);
    }

    public final boolean isPaidDownload() {
        // False when no entry is loaded or its type is anything other than Paid, including unset.
        return detailItem != null && detailItem.downloadType == DownloadItem.Type.Paid;
    }

    public final void pauseDownload() {
        detailItem.pause(this);
    }

    public final void stopDownload() {
        detailItem.stop(this);
    }

    @Override
    public void onStarted(DownloadItem item) {
        // Hides the free button and relabels the fast button as pause for paid downloads or stop
        // for others, matching the 6009 branch of its click handler.
        progressBar.setIndeterminate(true);
        freeDownloadButton.setVisibility(View.GONE);
        fastDownloadButton.setText(getString(isPaidDownload() ? R.string.pause : R.string.stop));

        updateProgress(0, null);

        // Press button allows user to either pause a paid download or cancel a free download
        setMoreButtonState(true, R.drawable.ic_vector_arrow_down);
    }

    @Override
    public void onProgress(DownloadItem item, float speed, long bytesSoFar, long totalBytes) {
        // Stored for updateProgress, which only shows it when it receives an entry; in this class
        // only onProgress passes one.
        speedText = CheckedItemsUtil.formatSize((long) speed, 1024, true);

        fastDownloadButton.setText(isPaidDownload() ? R.string.pause : R.string.stop);
        // Example: 300 of 1200 bytes gives 0.25, shown as "25%" after the speed prefix.
        updateProgress((float) bytesSoFar / totalBytes, item.entry);
    }

    @Override
    public void onPreparing(DownloadItem item) {
        progressBar.setIndeterminate(true);
        freeDownloadButton.setVisibility(View.GONE);
        fastDownloadButton.setText(getString(R.string.prepare));

        updateProgress(0, null);
    }

    @Override
    public void onPaused(DownloadItem item) {
        float progress = 0;

        // The fraction is rebuilt from the download record. A missing byte column counts as 0 and
        // a missing total as 1, and the result is clamped to 0..1; for example, 250 of 1000 bytes
        // gives 0.25.
        Cursor cursor = item.entry.getDownloadCursor(this);
        if (cursor != null) {
            try {
                int progressIndex = p.a(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalIndex = p.a(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                long totalProgress = progressIndex != -1 ? cursor.getLong(progressIndex) : 0;
                long totalDownloadSize = totalIndex != -1 ? cursor.getLong(totalIndex) : 1;

                progress = totalProgress / (float) totalDownloadSize;
                if (progress < 0) progress = 0;
                if (progress > 1) progress = 1;
            } finally {
                // Closed in finally, so the cursor is released even if reading a column throws.
                cursor.close();
            }
        }

        updateProgress(progress, null);

        freeDownloadButton.setVisibility(View.GONE);
        fastDownloadButton.setText(R.string.resume);

        // Press button allows user to resume the download
        setMoreButtonState(true, R.drawable.ic_vector_arrow_down);
    }

    @Override
    public void onCompleted(DownloadItem item) {
        updateProgress(1, null);

        freeDownloadButton.setVisibility(View.GONE);
        fastDownloadButton.setText(R.string.open);

        // Press button allows user to delete the download
        setMoreButtonState(true, R.drawable.ic_vector_delete);

        // A completed download also clears the checked-items selection kept by CheckedItemsUtil.
        CheckedItemsUtil.clearChecked(this);
    }

    @Override
    public void onCancelled(DownloadItem item) {
        updateProgress(1, null);

        // Both buttons return to their start labels, respecting freeOnly.
        freeDownloadButton.setVisibility(freeOnly ? View.GONE : View.VISIBLE);
        fastDownloadButton.setText(freeOnly ? R.string.download_fast_for_free : R.string.download_fast);

        // No further action is possible
        setMoreButtonState(false, R.drawable.ic_vector_arrow_down);
    }

    @Override
    public void onFailed(DownloadItem item, int statusCode, String msg) {
        updateProgress(1, null);

        freeDownloadButton.setVisibility(freeOnly ? View.GONE : View.VISIBLE);
        fastDownloadButton.setText(freeOnly ? R.string.download_fast_for_free : R.string.download_fast);
        // Failure details are shown only when the item asks for errors.
        if (item.showErrors) {
            CheckedItemsUtil.showFailure(FileDetailActivity.this, statusCode, msg, detailItem);
        }

        // User can retry the download
        setMoreButtonState(false, R.drawable.ic_vector_arrow_down);
    }

    @Override
    public void onIdle(DownloadItem item) {
        updateProgress(1, null);

        freeDownloadButton.setVisibility(freeOnly ? View.GONE : View.VISIBLE);
        fastDownloadButton.setText(freeOnly ? R.string.download_fast_for_free : R.string.download_fast);

        // No further action is possible
        setMoreButtonState(false, R.drawable.ic_vector_arrow_down);
    }

    @Override
    public void onAborted(String msg) {
        // The screen closes when the download layer aborts.
        finish();
    }

    /**
     * A disabled button is fully transparent yet still takes its space, so the layout does not
     * shift; resId switches between the arrow and delete icons.
     */
    public final void setMoreButtonState(boolean enabled, int resId) {
        if (downloadMoreButton != null) {
            downloadMoreButton.setClickable(enabled);
            downloadMoreButton.setFocusable(enabled);
            downloadMoreButton.setAlpha(enabled ? 1 : 0);
            downloadMoreButton.setImageResource(resId);

            // Make sure the image has a shadow
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                // Elevation and translation of 10 give the button its shadow on the versions this
                // check admits.
                downloadMoreButton.setTranslationZ(10);
                downloadMoreButton.setElevation(10);
            }

            downloadMoreButton.requestLayout();
        }
    }

    public String speedText;

    public final StringBuilder speedBuilder = new StringBuilder();

    /**
     * Values at or above 0.9999 count as finished and hide the bar in favor of the storage
     * details. Otherwise the bar takes the truncated percent and the text the rounded one: 0.456
     * gives bar 45 and text "46%", with speedText and "/s - " in front only when an entry and a
     * speed are both present.
     */
    public final void updateProgress(float progress, FileEntry entry) {
        if (progress >= 0.9999f) {
            progressContainer.setVisibility(View.GONE);
            storageInfo.setStorageDetailsVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressText.setVisibility(View.VISIBLE);

            progressBar.setProgress((int) (progress * 100));

            // The builder is reused across calls, so it is emptied first.
            speedBuilder.setLength(0);
            if (entry != null && speedText != null) {
            	speedBuilder.append(speedText);
            	speedBuilder.append("/s - ");
            }
            speedBuilder.append(Math.round(progress * 100));
            speedBuilder.append("%");

        	progressText.setText(speedBuilder.toString());

            storageInfo.setStorageDetailsVisibility(View.GONE);
        }
    }

    @Override
    public void onSlowDownloadAvailable() {
        // Makes the free button tappable again and shows the slow-download label, which stays
        // hidden when freeOnly is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            freeDownloadButton.setClickable(true);
        }

        freeDownloadButton.setAllCaps(true);
        freeDownloadButton.setText(getString(R.string.download_slow));
        freeDownloadButton.setVisibility(freeOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRemainingTime(String remainingTime) {
        // While a wait time is shown, the free button is not clickable and shows the remaining
        // time in mixed case; onSlowDownloadAvailable reverses both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            freeDownloadButton.setClickable(false);
        }

        freeDownloadButton.setAllCaps(false);
        freeDownloadButton.setText(String.format(getString(R.string.slow_download_button_remaining_time), remainingTime));
    }

    /**
     * Does nothing without an entry. Otherwise it flags the next onResume to skip listener
     * registration and restarts the download with the given storage extras, which may be null.
     */
    public void restartDownload(Bundle extras) {
        if (detailItem == null) {
            return;
        }

        skipResume = true;
        detailItem.restart(FileDetailActivity.this, FileDetailActivity.this, extras);
    }
}
