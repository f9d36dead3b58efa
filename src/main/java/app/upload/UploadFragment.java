/*
 * Upload screen that lists earlier upload batches page by page and runs a new batch of picked
 * files. Each file becomes an UploadTask: it is queued on a bound upload service client, shown as
 * a pending row and observed by this fragment. Task results fill completedItems and failures fill
 * inProgressItems. When every task completes, or the user saves after some fail, startBatchUpload
 * confirms the batch and onUploadBatchSaved asks again for file details to set thumbnails.
 * uploadToken and uploadLink must come from a ready session before files are added, and
 * uploadStarted keeps each session to a single batch confirmation.
 */
package app.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.DismissClickListener;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.session3.LoginObserver;
import analytics.Analytics;
import api.FolderInfoCallback;
import api.ContextApi;
import api.UploadApi;
import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import app.api.model.FolderInfo;
import app.api.model.LinkInfo;
import app.api.model.LinkListResponse;
import app.api.model.UserInfo;
import app.bottomsheet.ActionItem;
import app.downloads.ui2.BaseHomepageFragment;
import app.http.BaseRequest;
import app.session.AppConfig;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;
import app.ui.SnackbarUtils;
import app.upload2.NonNullPredicate;
import app.upload2.UploadItem;
import callbacks.ListCallback;
import callbacks.ResultCallback;
import devsettings.InvalidateTokenClickListener;
import com.faltenreich.skeletonlayout.SkeletonLayout;
import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.views.infiniteloading.EndlessScrollView;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.UploadPendingContainerView;
import cz.gallator.app.v3.upload.service.UploadService;
import cz.gallator.app.v3.view.NothingHereView;
import app.log.Logger;
import api.request.Request;
import api.request.UrlDownloadRequest;
import settings.ValueExtractor;
import text.StringUtils;
import tracking.AnalyticsListener;
import util.ResultPair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UploadFragment extends BaseHomepageFragment implements UploadCallbacks, UploadTaskListener, ActionListener, EndlessScrollView.OnBottomReachedListener {

    /**
     * Offset of the first page. onResult also uses it to tell whether a page is the first one.
     */
    public static final int INITIAL_POSITION = 0;

    /**
     * Shared pager for the batch list. Its offset moves forward by limit on each further page and
     * goes back to 0 on reset.
     */
    public final Request listPager;

    public UploadServiceClient uploadManager;
    /**
     * Set by a ready session and copied into each new UploadItem as its baseUrl.
     */
    public String uploadToken;
    /**
     * Batch slug from the ready session. Each UploadItem gets it, and the save button passes it to
     * startBatchUpload.
     */
    public String uploadLink;

    /**
     * True while a page request is running, so onBottomReached does not send a second request for
     * the same page.
     */
    public boolean batchListLoading;
    /**
     * Holds only the latest page, which is what onBottomReached checks for fullness.
     */
    public LinkListResponse batchList;
    public List<UploadTask> uploadItems = new ArrayList<>();
    /**
     * Despite its name, this set holds tasks that reported an error. onResult takes a task out of
     * it when that task completes.
     */
    public final Set<UploadTask> inProgressItems = new LinkedHashSet<>();
    public final Set<UploadTask> completedItems = new LinkedHashSet<>();
    /**
     * Set when the first file is queued. It is cleared on a task error, when all tasks complete,
     * or on cancel, and it decides whether back asks for confirmation.
     */
    public boolean hasPendingUploads;
    /**
     * Set once a batch confirmation is sent and cleared when a session becomes ready. It blocks a
     * second confirmation and hides the save button.
     */
    public boolean uploadStarted;
    public UploadPendingContainerView autoUploadsView;

    @NonNull
    public String uploadTargetType = "private_file";

    public SkeletonLayout loadingSkeleton;
    public NothingHereView emptyStateView;
    public UploadPendingContainerView pendingUploadsView;
    public boolean autoFolderPending = true;
    public FolderInfo parentFolder;
    public LinearLayout itemContainer;

    /**
     * The pager starts at offset 0 and asks for 10 batches per page.
     */
    public UploadFragment() {
        final Request request = new Request();
        request.offset = INITIAL_POSITION;
        request.limit = 10;
        listPager = request;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle state) {
        // Runs after onCreateView has found itemContainer, the skeleton and the empty view, which
        // loadBatchList uses.
        loadBatchList(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.v3_fragment_upload, container, false);

        setupToolbar(view.findViewById(R.id.toolbar));
        setBackArrowVisible(true);
        setTitleResource(R.string.upload_files);

        final Activity activity = this.getActivity();

        // The upload client is created and bound only when a user is logged in. Otherwise
        // uploadManager stays null.
        final LoginObserver session = LoginSessionManager.getSessionManager(activity);
        final UserInfo user;
        if (session == null) {
            user = null;
        } else {
            user = session.user;
        }
        if (user == null) {
            Logger.warn("FileShareAPP", "Upload not available, due to missing user...");
        } else {
            uploadManager = new UploadServiceClient(activity);
            // The client holds this fragment only through a weak reference, and onDestroy clears
            // it.
            uploadManager.listener = new WeakReference<>(this);

            UploadServiceClient uploadServiceClient = this.uploadManager;
            uploadServiceClient.userId = user.userId;

            // The service is bound with the application context rather than the activity.
            uploadServiceClient.bindService(activity.getApplicationContext());
        }

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Pull to refresh reloads the batch list from the first page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, and the loading skeleton shows progress
            // instead.
            swipeRefreshLayout.setRefreshing(false);
            loadBatchList(true);
        });

        emptyStateView = view.findViewById(R.id.nothing_here);
        emptyStateView.setAction(R.string.upload_files, R.drawable.v3_ic_vector_plus_rounded_solid, new ViewClickListener(this, 0));

        // configure endless scroll view
        final EndlessScrollView endlessScrollView = view.findViewById(R.id.scroll_view);
        endlessScrollView.setOnBottomReachedListener(this);

        this.itemContainer = view.findViewById(R.id.item_container);

        pendingUploadsView = view.findViewById(R.id.upload_item_container_view);
        // The pending list stays hidden until addFiles queues at least one file.
        pendingUploadsView.setVisibility(View.GONE);
        // ContainerClickListener casts this callback to get back to this fragment when save is
        // pressed.
        pendingUploadsView.setOnSaveCallback(new ListResultCallback(this, 0));
        autoUploadsView = view.findViewById(R.id.auto_upload_item_container_view);
        loadingSkeleton = view.findViewById(R.id.skeleton_preloader);
        // hide the skeleton template by default
        pendingUploadsView.hideSkeletonTemplate();
        pendingUploadsView.setDate(R.string.today);
        // A folder picked in the pending view becomes the target folder for startBatchUpload.
        pendingUploadsView.setOnFolderChangedCallback(folder -> this.parentFolder = folder);

        // add files button
        view.findViewById(R.id.add_files).setOnClickListener(new ViewClickListener(this, 1));

        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            // The keys match those written by newInstance.
            this.parentFolder = (FolderInfo) arguments.getSerializable("parent_folder");
            final ArrayList<Uri> filesSet = arguments.getParcelableArrayList("file_paths");
            // With a target folder the files are added at once. Without one they are added only
            // after the user picks a folder, and not at all if no folder is picked.
            if (this.parentFolder != null) {
                this.pendingUploadsView.setFolder(this.parentFolder);
                this.handleSelectedFiles(filesSet);
            } else {
                // no folder given, so let the user pick one
                MyFilesFragment.showSelectFolderDialog(this.getActivity(), null, folder -> {
                    this.parentFolder = folder;
                    this.pendingUploadsView.setFolder(folder);
                    this.handleSelectedFiles(filesSet);
                }, null);
            }
        }

        return view;
    }

    /**
     * Requests one page of batches. With reset, it keeps the first three children of itemContainer
     * and removes the rest, goes back to offset 0 and shows the skeleton. For example, 13 children
     * leaves 3 after removeViews(3, 10).
     */
    public final void loadBatchList(final boolean reset) {
        if (reset) {
            int childCount = this.itemContainer.getChildCount();
            if (childCount > 3) {
                this.itemContainer.removeViews(3, childCount - 3);
            }
            this.listPager.offset = INITIAL_POSITION;
            this.loadingSkeleton.setVisibility(View.VISIBLE);
            this.loadingSkeleton.showSkeleton();
            this.emptyStateView.setVisibility(View.GONE);
        }

        this.batchListLoading = true;
        final UploadApi uploadApi = ContextApi.fromContext(this.getContext()).uploadApi;
        final Request pager = this.listPager;
        // Both outcomes clear batchListLoading so the next bottom reached can load again. The
        // skeleton and empty view change only for a reset load.
        final ListCallback batchListCallback = new ListCallback() {
            @Override
            public void onFailure(final ApiException reason) {
                if (reset) {
                    loadingSkeleton.setVisibility(View.GONE);
                    // The empty state is shown only when there is also no pending batch on screen.
                    if (pendingUploadsView.getVisibility() == View.GONE) {
                        emptyStateView.setVisibility(View.VISIBLE);
                    }
                }

                batchListLoading = false;
            }

            @Override
            public void onResult(final Object response) {
                // The page is stored before the context check, so onBottomReached can still judge
                // whether the page was full.
                batchList = (LinkListResponse) response;

                final Context context = getContext();
                if (context == null) {
                    return;
                }

                final List<LinkInfo> newItems = batchList.links;
                for (int k = 0; k < newItems.size(); k++) {
                    LinkInfo folderInfo = newItems.get(k);
                    UploadBatchView row = new UploadBatchView(context);
                    row.setItem(folderInfo);
                    // Only the first row of the first page starts expanded. Rows from later pages
                    // start collapsed.
                    if (k == 0) {
                        if (listPager.offset == INITIAL_POSITION) {
                            // expand the first batch on the first page
                            row.setExpanded(true);
                        }
                    }
                    itemContainer.addView(row);
                }

                if (reset) {
                    loadingSkeleton.setVisibility(View.GONE);
                    // An empty first page shows the empty state unless pending uploads are
                    // visible.
                    if (newItems.size() < 1 && pendingUploadsView.getVisibility() == View.GONE) {
                        emptyStateView.setVisibility(View.VISIBLE);
                    }
                }

                batchListLoading = false;
            }
        };
        // FolderInfoCallback wraps the list callback above, which receives the result.
        final BaseRequest request = uploadApi.createRequest("upload_batch_url_v7", new FolderInfoCallback(uploadApi, batchListCallback));
        request.method = "GET";
        // The path keeps its slashes, so it is not encoded.
        request.encodeParams = false;
        // The user id forms part of the path, for example private/<userId>/batch-list. Offset and
        // limit go in as query params from the pager.
        request.setPath(String.format("private/%s/batch-list", uploadApi.getUser().userId));
        request.params = pager.toParams();
        request.executeAsync();
    }

    /**
     * Releases the upload client: it empties its queue, drops its messengers and clears its weak
     * references. Then it detaches from and closes each task. uploadItems is left null afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != uploadManager) {
            uploadManager.pendingQueue.clear();
            if (uploadManager.serviceConnection != null) {
                uploadManager.serviceConnection = null;
            }
            if (uploadManager.listener != null) {
                uploadManager.listener.clear();
            }
            uploadManager.serviceMessenger = null;
            uploadManager.replyMessenger = null;
            if (uploadManager.contextRef != null) {
                uploadManager.contextRef.clear();
            }
            uploadManager = null;
        }

        if (uploadItems != null) {
            for (UploadTask info : uploadItems) {
                if (info != null) {
                    info.removeObserver(this);
                    info.close();
                }
            }
            uploadItems.clear();
            uploadItems = null;
        }
    }

    /**
     * Offers three fixed sources: media, file browsing and camera. The choice goes to a
     * ListResultCallback with code 1 on this fragment.
     */
    public static void showAddMenu(UploadFragment uploadFragment, View view) {
        UploadSourceDialog dialog = new UploadSourceDialog();
        dialog.listener = new ListResultCallback(uploadFragment, 1);

        final List<ActionItem> extraItems = new ArrayList<>();
        final List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.drawable.v3_ic_vector_pictures, R.string.upload_photos_and_videos));
        items.add(new ActionItem(R.drawable.v3_ic_vector_smartphone, R.string.browse_files));
        items.add(new ActionItem(R.drawable.v3_ic_vector_photo, R.string.take_photo));
        items.addAll(extraItems);
        dialog.showUploadSelector(uploadFragment.getGallatorActivity(), items, null);
    }

    /**
     * Adds the given files to the pending uploads.
     */
    public void addFiles(final List<Uri> fileNames) {
        // Null or empty input changes nothing, including the pending list's visibility.
        if (fileNames != null && fileNames.size() > 0) {
            this.pendingUploadsView.setVisibility(View.VISIBLE);

            for (final Uri fileName : fileNames) {
                // The session token and batch slug are copied into each item, so a session must be
                // ready first. Otherwise both stay null.
                UploadItem info = new UploadItem(this.getContext(), fileName, uploadTargetType);

                info.baseUrl = this.uploadToken;
                info.slug = this.uploadLink;

                final UploadTask task = new UploadTask(info);
                // Whether a file counts as a duplicate depends on UploadTask equality.
                if (uploadItems.contains(task)) {
                    // do not enqueue same file multiple times
                    continue;
                }

                if (!hasPendingUploads) {
                    hasPendingUploads = true;
                }

                final UploadItem fileInfo = task.fileInfo;
                // A 1-based position in the batch. For example, with two tasks already listed the
                // next one gets 3. A skipped duplicate uses up no number.
                fileInfo.batchFileId = uploadItems.size() + 1;
                fileInfo.task = task;
                if (uploadManager != null) {
                    // Without a bound client the task is still listed and shown, but it is not
                    // queued.
                    uploadManager.enqueueRequest(fileInfo, task);
                }
                uploadItems.add(task);

                Context context = this.getContext();
                if (context != null) {
                    final PendingUploadRow row = new PendingUploadRow(context);
                    row.bind(task, this);
                    pendingUploadsView.expandableContainer.addView(row);
                }

                // Registering as observer routes this task's onResult and onError back to this
                // fragment.
                task.addObserver(this);
            }
        }
    }

    /**
     * With the wifi-only setting on and no wifi connection, it shows a message and leaves the
     * screen.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = this.getContext();
        if (AppConfig.isDownloadOnlyViaWifi(context)) {
            if (!FileSizeFormatter.isWifiConnected(context)) {
                DialogUtils.showMessageRes(context, R.string.downloads_uploads_enabled_only_via_wifi, null);
                this.popToRoot();
            }
        }
    }

    /**
     * Reads the upload tasks held by the bound service and drops null statuses. If any remain, it
     * shows the auto-upload group for the configured auto-upload folder and adds a row for each
     * finished task. The service reference may be empty, which counts as no tasks.
     */
    @Override
    public void onHide() {
        final UploadService uploadService;
        if (uploadManager.service == null) {
            uploadService = null;
        } else {
            uploadService = uploadManager.service.get();
        }
        final List<UploadTask> uploadStatuses;
        if (uploadService != null) {
            uploadStatuses = (List) uploadService.uploadTasks.values().stream().map(ValueExtractor.uploadStatusGetter).filter(NonNullPredicate.INSTANCE).collect(Collectors.toList());
        } else {
            uploadStatuses = new ArrayList<>();
        }
        if (uploadStatuses.isEmpty()) {
            return;
        }

        final Context context = this.getContext();
        this.autoUploadsView.setVisibility(View.VISIBLE);
        this.autoUploadsView.setFolder(AppConfig.getAutoUploadFolder(context));
        // In this group, tapping the folder runs a placeholder listener instead of the folder
        // picker.
        this.autoUploadsView.setOnFolderClickedCallback(InvalidateTokenClickListener.placeholderListener);
        for (final UploadTask task : uploadStatuses) {
            if (!task.finished) {
                continue;
            }
            if (context != null) {
                final PendingUploadRow row = new PendingUploadRow(context);
                row.bind(task, this);
                this.autoUploadsView.expandableContainer.addView(row);
            }
            task.addObserver(this);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logScreen(this.getActivity(), "backup_files_step_2");
    }

    @Override
    public String getAnalyticsName() {
        return "upload";
    }

    /**
     * Always consumes back. While uploads are pending it asks first, and otherwise it cancels and
     * leaves at once.
     */
    @Override
    public boolean handleBackPressed() {
        if (hasPendingUploads) {
            DialogUtils.showYesNoRes(this.getActivity(), R.string.upload_are_you_sure_quit_upload, DismissClickListener.O,
                    new DialogClickListener(this, 0));
        } else {
            this.cancelUploads();
        }
        return true;
    }

    /**
     * Clears the pending flag first, so it no longer asks on back. It notifies the service if a
     * client is bound, then leaves the screen.
     */
    public final void cancelUploads() {
        hasPendingUploads = false;

        if (null != this.uploadManager) {
            this.uploadManager.sendMessage(1005, null);
        }

        this.popToRoot();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean considerVisible) {
        if (considerVisible) {
            this.getHomepageActivity().checkMenuItem(R.id.menu_upload);
        }
    }

    /**
     * Packs the target folder and file list under the keys that onCreateView reads.
     */
    @NonNull
    public static UploadFragment newInstance(final FolderInfo folderInfo, final ArrayList<Uri> fileNames) {
        final UploadFragment fragment = new UploadFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("file_paths", fileNames);
        args.putSerializable("parent_folder", folderInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * selected must be non-null. addFiles accepts null, but the isEmpty and size checks here do
     * not. A status request follows only when files were given and a client is bound.
     */
    public final void handleSelectedFiles(final ArrayList<Uri> selected) {
        this.addFiles(selected);

        if (uploadManager != null && !selected.isEmpty()) {
            uploadManager.sendStatusRequest(this.getActivity(), this, null);
        }

        if (selected.size() > 0) {
            this.autoFolderPending = false;
        }
    }

    @Override
    public void onBottomReached() {
        // The next page is asked for only when none is loading and the last page was full.
        if (!batchListLoading && batchList != null && batchList.links.size() >= listPager.limit) {
            // For example, with a limit of 10, a full page of 10 moves the offset from 0 to 10. A
            // page of 7 means no further pages are requested.
            listPager.offset += listPager.limit;
            loadBatchList(false);
        }
    }

    // UploadCallbacks
    @Override
    public void onSessionReady(String baseUrl, String slug) {
        // A new session starts clean: the completed and failed sets are emptied and a batch may be
        // confirmed again.
        this.uploadToken = baseUrl;
        this.uploadLink = slug;

        this.uploadStarted = false;
        this.completedItems.clear();
        this.inProgressItems.clear();
    }

    /**
     * A 402 code opens the disk-full dialog with two choices. Any other code shows the error
     * message, with upload_init_failed as the fallback text. Without an activity nothing is shown.
     */
    @Override
    public void onError(int errorCode, ApiException error) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        if (errorCode == 402) {
            // disk full
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.cloud_disk_full_title)
                    .setMessage(R.string.cloud_disk_full_message)
                    .setNegativeButton(R.string.dump, new DialogClickListener(this, 2))
                    .setPositiveButton(R.string.increase, new DialogClickListener(this, 3))
                    .create()
                    .show();
        } else {
            DialogUtils.showMessage(activity, ApiException.buildMessage(error, activity.getString(R.string.upload_init_failed)), new DialogClickListener(this, 1));

        }
    }

    // UploadTaskListener
    @Override
    public void onAttached(UploadTask task) {
        // Finished tasks are ignored. No other work is done here.
        if (task.finished) {
            return;
        }


    }

    @Override
    public void onProgress(UploadTask task, long progress, long total) {
        if (task.finished) {
            return;
        }

    }

    /**
     * Records the completion and refreshes the save button. Once completions reach the task count
     * and no batch has started, it confirms the batch with the task's slug. For example, with 3
     * tasks, the third success makes 3 >= 3. If one task failed, completions stop at 2 and the
     * user must press save instead.
     */
    @Override
    public void onResult(UploadTask task, UploadParams result) {
        if (task.finished) {
            return;
        }

        this.completedItems.add(task);
        this.inProgressItems.remove(task);
        this.updateSaveButton();

        int completeCount = this.uploadItems.size();
        if (this.completedItems.size() >= completeCount) {
            if (!this.uploadStarted) {
                this.hasPendingUploads = false;
                this.startBatchUpload(task.fileInfo.slug);
            }
        }

        // After its result the task no longer reports to this fragment.
        task.removeObserver(this);
    }

    /**
     * Records the failed task so its row is dropped on save. It also clears the pending flag, so
     * back no longer asks for confirmation.
     */
    @Override
    public void onError(UploadTask task, String errorReason) {
        if (task.finished) {
            return;
        }

        this.hasPendingUploads = false;
        this.inProgressItems.add(task);
        this.updateSaveButton();
    }

    /**
     * Runs once per session and never with an empty link. The start event counts uploadItems
     * before the list is cleared.
     */
    public final void startBatchUpload(final String uploadLink) {
        if (this.uploadStarted || StringUtils.isEmpty(uploadLink)) {
            return;
        }

        this.uploadStarted = true;
        final long startTime = System.currentTimeMillis();

        final Analytics analytics = Analytics.getInstance();
        final Context context = this.getContext();
        final AnalyticsListener.EventParams startParams = new AnalyticsListener.EventParams();
        startParams.put("count", String.valueOf(this.uploadItems.size()));
        analytics.logEvent(context, "upload_batch_started", startParams);

        this.uploadItems.clear();

        final UrlDownloadRequest params = new UrlDownloadRequest(1);
        params.fileSlug = uploadLink;
        // The first uploadBatch call sends status confirmed. The follow-up call in
        // onUploadBatchSaved sets no status.
        params.status = "confirmed";

        final UploadApi uploadApi = ContextApi.fromContext(this.getActivity()).uploadApi;
        final FolderInfo targetFolder = this.parentFolder;
        uploadApi.uploadBatch(params, targetFolder, this.uploadTargetType,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object resultObject, int responseCode) {
                        final ResultPair resultPair = (ResultPair) resultObject;
                        final List fileDetails = (List) resultPair.second;

                        onUploadBatchSaved((EmptyResponse) resultPair.first);

                        final Analytics completedAnalytics = Analytics.getInstance();
                        final Context eventContext = getContext();
                        final AnalyticsListener.EventParams completedParams = new AnalyticsListener.EventParams();
                        completedParams.put("count", String.valueOf(fileDetails.size()));
                        // The elapsed time is logged in whole seconds. For example, 4500 ms
                        // becomes 4.
                        completedParams.put("time", String.valueOf((System.currentTimeMillis() - startTime) / 1000L));
                        completedAnalytics.logEvent(eventContext, "upload_batch_completed", completedParams);
                    }

                    @Override
                    public void onFailure(Object resultObject, ApiException reason) {
                        DialogUtils.showMessageRes(getActivity(), R.string.upload_save_failed, DismissClickListener.Q);
                    }
                }
        );
    }

    /**
     * Runs only after a batch was started. It shows a snackbar, replaces the folder click handler
     * and hides the save button. Then it asks for the batch's file details, which
     * UploadBatchCallback uses to set row thumbnails.
     */
    public final void onUploadBatchSaved(EmptyResponse result) {
        if (!this.uploadStarted) {
            return;
        }

        // The pending view's context must be an Activity, since it is cast for the snackbar.
        SnackbarUtils.showSnackbarRes((Activity) this.pendingUploadsView.getContext(), R.string.upload_was_saved);

        this.pendingUploadsView.setOnFolderClickedCallback(new ViewClickListener(this, 2));
        this.pendingUploadsView.getSaveButton().setVisibility(View.GONE);

        final UrlDownloadRequest params = new UrlDownloadRequest(1);
        params.fileSlug = this.uploadLink;

        final UploadApi uploadApi = ContextApi.fromContext(this.getContext()).uploadApi;
        uploadApi.uploadBatch(params, this.parentFolder, this.uploadTargetType,
                new UploadBatchCallback(this));
    }

    /**
     * Save is shown only when at least one task failed, at least one completed and no batch has
     * started. For example, 2 done and 1 failed shows it, and 3 done with none failed hides it.
     */
    public final void updateSaveButton() {
        boolean visible = this.inProgressItems.size() > 0 && this.completedItems.size() > 0 && !this.uploadStarted;
        this.pendingUploadsView.getSaveButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
