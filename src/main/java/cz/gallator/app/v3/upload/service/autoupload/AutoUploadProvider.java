/*
 * Uploads device media in batches of up to 50 files to the current auto-upload folder and confirms
 * each batch with a commit, tracking each file's status in a local database. start binds the
 * upload service, opens the database and, once queryFiles has listed the remote folder, hands off
 * to AutoUploadTask. Any change reported to mediaObserver runs loadAllIds, which passes the known
 * ids through MediaStoreFunction steps and then posts uploadPendingFiles to the main thread.
 * enqueueUploads queues one task per file under a shared batch tag. Each task reports back through
 * onAttached, onError and onResult. When results and errors together reach the batch size,
 * checkForCommit calls commitUpload, which marks the successful files uploaded and lets the next
 * run start. The committing and runAgain flags, uploadTag and both task lists are state shared by
 * all these paths.
 */
package cz.gallator.app.v3.upload.service.autoupload;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Consumer;

import api.request.FolderRequest;
import api.request.UrlDownloadRequest;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import app.api.model.FileDetails;
import app.api.model.FolderInfo;
import app.api.model.UserInfo;

import app.session.AppConfig;

import app.upload.ActionListener;
import app.upload.UploadParams;
import app.upload.UploadServiceClient;
import app.upload.UploadTask;
import app.upload.UploadTaskListener;

import app.upload2.UploadItem;

import api.ContextApi;
import api.FileListApi;
import api.PagedListCallback;

import cz.gallator.app.R;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFile;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFile.MediaStoreFileStatus;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFileDao;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFileDatabase;

import app.log.Logger;

import app.autoupload.AutoUploadTask;
import app.autoupload.ErrorHandlingConsumer;
import app.autoupload.LogMarkedFilesTask;
import app.autoupload.MediaStoreFunction;
import app.autoupload.QuotaCheckCallback;
import app.autoupload.UploadStartConsumer;
import app.autoupload.UploadedFilesConsumer;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import callbacks.ResultCallback;

import util.ResultPair;

public class AutoUploadProvider implements UploadTaskListener {
    private static final String TAG = "AutoUploadProvider";
    /**
     * Matches three or more characters, a hyphen and trailing digits, captured as two groups; for
     * "photo-42" the groups are "photo" and "42", and the first group is greedy, so "a-b-c-7"
     * gives "a-b-c" and "7".
     */
    public static final Pattern FILE_ID_PATTERN = Pattern.compile("(...+)-(\\d+)");
    /**
     * Runs on the main looper, so observer callbacks, scheduled commit checks and the posted
     * uploadPendingFiles all run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MediaStoreObserver mediaObserver = new MediaStoreObserver(handler);
    /**
     * queryMediaStore skips any row whose display name, or file name taken from its path, is in
     * this set.
     */
    public final Set<String> excludedFileNames = new HashSet<>();
    public final Context context;
    /**
     * Set on the first start call, so every later call returns early.
     */
    public boolean started = false;
    /**
     * True from the start of an uploadPendingFiles run until endRun, a failed commit or a failed
     * database read clears it; while set, further runs only raise runAgain.
     */
    public boolean committing = false;
    public boolean runAgain = false;
    /**
     * Makes onHide schedule the periodic commit check only once.
     */
    public boolean refreshScheduled = false;
    /**
     * Slug of the batch awaiting commit, or null when no batch is open; checkForCommit nulls it
     * before committing so repeated checks cannot commit the same batch twice.
     */
    public String uploadTag;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public final AutoUploadService.AutoUploadConnection serviceHelper = new AutoUploadService.AutoUploadConnection();
    public UploadServiceClient uploadManager;
    /**
     * Number of files enqueued in the current batch, set by enqueueUploads from the list size.
     */
    public int totalCount = 0;

    /**
     * Tasks that reported a result through onResult; only these are marked uploaded when the batch
     * commits.
     */
    public final List<UploadTask> activeUploads = new ArrayList<>();
    /**
     * Tasks that reported an error through onError; they count toward the commit threshold but are
     * not marked uploaded.
     */
    public final List<UploadTask> finishedUploads = new ArrayList<>();
    /**
     * Created in start only after a user is found, so loadAllIds and uploadPendingFiles need a
     * successful start first.
     */
    public AutoUploadMediaStoreFileDatabase database;

    /**
     * A single builder, reposted under notification id 301 by every method that changes its text
     * or progress, so the same notification is updated in place.
     */
    public final NotificationCompat.Builder notificationBuilder;

    public AutoUploadProvider(Context context) {
        this.context = context;
        notificationBuilder = new NotificationCompat.Builder(context, "Gallator_notification_channel_low");
        notificationBuilder.setContentTitle(context.getString(R.string.auto_upload_service_notification_title));
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentInfo("");
    }

    public static AutoUploadProvider getInstance(Context context) {
        // Returns the instance held by the application object, not a new one.
        return GallatorApplication.getApp(context).autoUploader;
    }

    public class MediaStoreObserver extends ContentObserver {

        @Override
        public void onChange(boolean selfChange) {
            loadAllIds();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            loadAllIds();
        }

        public MediaStoreObserver(Handler handler) {
            super(handler);
        }
    }

    /**
     * Stores the folder as JSON, or null to clear it; failures are logged, not thrown.
     */
    public static void saveUploadFolder(Context context, FolderInfo folder) {
        try {
            PrefsUtils.setString(context, "Gallator_autoUploadFolder", folder == null ? null : folder.toJson().toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Clearing the current folder makes getCurrentFolder fall back to
        // AppConfig.getAutoUploadFolder, which is the folder this method just saved.
        saveCurrentFolder(context, null);
    }

    public static void saveCurrentFolder(Context context, FolderInfo folder) {
        try {
            PrefsUtils.setString(context, "Gallator_currentAutoUploadFolder", folder == null ? null : folder.toJson().toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final FolderInfo getCurrentFolder(Context context) {
        // Prefers the stored current folder and uses the configured auto-upload folder when none
        // parses from the preferences.
        FolderInfo parse = FolderInfo.parse(PrefsUtils.getString(context, "Gallator_currentAutoUploadFolder", null));
        return parse != null ? parse : AppConfig.getAutoUploadFolder(context);
    }

    public final void checkForCommit() {
        try {
            // The bar's maximum is the batch size and its value is the settled count; for a batch
            // of 50 with 30 results and 2 errors it shows 32 of 50.
            notificationBuilder.setProgress(totalCount, getPendingCount(), false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(301, notificationBuilder.build());

            Log.d(TAG, "checkForCommit: " + getPendingCount() + " " + totalCount);
            // Errors and results both count toward the threshold, so a failed file does not block
            // the commit. With totalCount 0, any check of a started batch commits at once.
            if (this.uploadTag != null && getPendingCount() >= totalCount) {
                String tag = this.uploadTag;
                this.uploadTag = null;
                commitUpload(tag);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while checking for commit", e);
        }
    }

    /**
     * Counts tasks that have reported back, results plus errors; tasks still running are not
     * included.
     */
    public final int getPendingCount() {
        return finishedUploads.size() + activeUploads.size();
    }

    public final void commitUpload(String slug) {
        notificationBuilder.setContentText(context.getString(R.string.auto_upload_notification_upload_save_in_progress));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(301, notificationBuilder.build());

        // Confirms the whole batch named by slug at once, with status "confirmed".
        final UrlDownloadRequest request = new UrlDownloadRequest(1);
        request.fileSlug = slug;
        request.status = "confirmed";
        ResultCallback<ResultPair<EmptyResponse, List<FileDetails>>> callback = new ResultCallback<ResultPair<EmptyResponse, List<FileDetails>>>() {

            @Override
            public void onSuccess(ResultPair<EmptyResponse, List<FileDetails>> result, int statusCode) {
                Logger.info(TAG, "Upload " + slug + " committed successfully");
                // Only activeUploads, the tasks with results, become UPLOADED; the database write
                // runs on the io scheduler, and the follow-up steps run on the main thread.
                updateStatus2(activeUploads, MediaStoreFileStatus.UPLOADED)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            new LogMarkedFilesTask(activeUploads, 1).run();
                            endRun();
                        }, ErrorHandlingConsumer.LOG_ERROR_KIND_0);
            }

            @Override
            public void onFailure(ResultPair<EmptyResponse, List<FileDetails>> result, ApiException e) {
                Logger.warn(TAG, "Error while committing upload: " + e.toString());

                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText(context.getString(R.string.auto_upload_notification_upload_save_error));
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(301, notificationBuilder.build());

                // Restoring the tag lets a later checkForCommit, such as the one onHide schedules
                // every minute, try the commit again while the settled count still meets
                // totalCount.
                uploadTag = slug;
                committing = false;
            }
        };
        // Commits into the current folder, which may differ from the configured one after
        // QuotaCheckCallback has changed it.
        FolderInfo folder = getCurrentFolder(context);
        ContextApi.fromContext(context).uploadApi.uploadBatch(request, folder, "private_file", callback);
    }

    public final void queryFiles(Runnable afterFinished) {
        // Lists the configured auto-upload folder, not the current one, so one must be configured
        // before this is called; its slug is read with no null check.
        FolderInfo folder = AppConfig.getAutoUploadFolder(context);
        FolderRequest request = new FolderRequest();
        request.offset = 0;
        request.limit = 1000;
        // Asks for pages of up to 1000 files at depth -1; PagedListCallback collects the pages
        // into destination, and UploadedFilesConsumer is handed afterFinished.
        request.depth = -1;
        request.folderSlug = folder.slug;

        FileListApi fileListApi = ContextApi.fromContext(context).fileListApi;
        ArrayList destination = new ArrayList<>();

        UploadedFilesConsumer callback = new UploadedFilesConsumer(this, afterFinished);

        fileListApi.loadFolderFiles(request, false, new PagedListCallback(fileListApi, destination, request, false, callback));
    }

    public void start() {

        if (started) {
            Logger.warn(TAG, "Started already existing instance of AutoUploadProvider.");
            return;
        } else {
            started = true;
        }

        LoginSessionManager sm = LoginSessionManager.getSessionManager(context);
        UserInfo user = sm == null ? null : sm.user;
        if (user == null) {
            Logger.warn(TAG, "User is null, cannot start auto upload.");
            return;
        }
        // The service client reports back through uploadListener, which it holds only weakly; the
        // provider's own field keeps that listener reachable.
        uploadManager = new UploadServiceClient(context);
        uploadManager.listener = new WeakReference<>(uploadListener);
        uploadManager.userId = user.userId;
        uploadManager.bindService(context);
        database = AutoUploadMediaStoreFileDatabase.create(context);

        ContentResolver contentResolver = context.getContentResolver();
        AutoUploadTask toRun = new AutoUploadTask(this, contentResolver);

        // The remote listing runs first; the AutoUploadTask it is given wraps a second
        // AutoUploadTask that was built with the content resolver.
        queryFiles(new AutoUploadTask(this, toRun));
    }

    public final void loadAllIds() {
        // Reads the known ids and runs both MediaStoreFunction steps on the io scheduler. An empty
        // mapped list skips only the second step, since the filtered Maybe then completes empty,
        // so uploadPendingFiles is posted either way.
        database.mediaStoreFileDao().findAllIds().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new MediaStoreFunction(this, 0))
                .filter(files -> !((List) files).isEmpty())
                .flatMapCompletable(new MediaStoreFunction(this, 1))
                .subscribe(() -> {
                    Log.d(TAG, "New media store files indexed");
                    // Posted to the main handler because uploadPendingFiles reads and sets
                    // committing and runAgain there.
                    handler.post(this::uploadPendingFiles);
                }, ErrorHandlingConsumer.LOG_ERROR_KIND_1);
    }

    /** Ends a run that found nothing or was committed; a run asked for meanwhile follows it. */
    public final void endRun() {
        committing = false;
        // runAgain is cleared by the uploadPendingFiles call it starts, so each pending request
        // gives one more run.
        if (runAgain) {
            uploadPendingFiles();
        }
    }

    /**
     * Starts one batch of the indexed files that are still pending, at most 50, oldest first:
     * QuotaCheckCallback checks that the current folder has room (or moves to a new folder), then
     * UploadStartConsumer opens the upload. Runs on the main thread; committing keeps a second
     * batch from starting until this one is committed or has failed, and a run asked for meanwhile
     * (runAgain: files indexed during it) follows a run that found nothing or was committed.
     */
    public final void uploadPendingFiles() {
        if (committing) {
            runAgain = true;
            return;
        }
        committing = true;
        runAgain = false;
        AutoUploadMediaStoreFileDao dao = database.mediaStoreFileDao();
        // Reads the oldest 50 pending or uploading files and the total count in one io call; with
        // 120 such files, this batch holds 50 and UploadStartConsumer is told 120.
        Single.fromCallable(() -> new ResultPair<>(dao.findAllPendingOrUploading(50), dao.countPendingOrUploading()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pending -> {
                    if (pending.first.isEmpty()) {
                        endRun();
                        return;
                    }
                    FolderInfo folder = getCurrentFolder(context);
                    FolderRequest request = new FolderRequest();
                    request.offset = 0;
                    // Only one entry of the folder is fetched; QuotaCheckCallback is given the
                    // batch size and the folder to check against.
                    request.limit = 1;
                    request.folderSlug = folder.slug;
                    ContextApi.fromContext(context).fileListApi.loadFolderFiles(request, false, new QuotaCheckCallback(this,
                            pending.first.size(), new UploadStartConsumer(this, pending.first, pending.second, 0), folder));
                }, e -> {
                    // A failed database read frees the lock so a later trigger can start a run; a
                    // runAgain request set before the failure is not replayed here.
                    committing = false;
                    ErrorHandlingConsumer.LOG_ERROR_KIND_5.accept(e);
                });
    }

    public final void queryMediaStore(Uri storageUri, List<AutoUploadMediaStoreFile> list, Uri mediaStoreUri, Set<Long> allIds) {
        Cursor cursor = null;
        // The Images column names are the shared MediaColumns ones, so the same projection works
        // for any media store URI passed as storageUri.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
        String selection = null;
        String[] selectionArgs = {};
        // Ascending modification time puts the oldest files first in list.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " ASC";
        try {
            cursor = context.getContentResolver().query(
                    storageUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                // Ids already in allIds are indexed already and are skipped.
                if (allIds.contains(id)) {
                    continue;
                }
                String displayName = cursor.getString(nameColumn);
                String path = cursor.getString(pathColumn);
                if (TextUtils.isEmpty(displayName)) {
                    // Fall back to the name taken from the file path
                    displayName = path == null ? null : new File(path).getName();
                }
                if (excludedFileNames.contains(displayName)) {
                    continue;
                }
                long date = cursor.getLong(dateColumn);
                Uri contentUri = ContentUris.withAppendedId(mediaStoreUri, id);
                AutoUploadMediaStoreFile autoUploadMediaStoreFile = new AutoUploadMediaStoreFile(id, date, contentUri);
                list.add(autoUploadMediaStoreFile);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final ActionListener uploadListener = new ActionListener() {
        @Override
        public void onHide() {
            if (!refreshScheduled) {
                refreshScheduled = true;
                // The first check runs at once, then one runs 60 seconds after each previous check
                // ends; the scheduler thread only posts, so checkForCommit itself runs on the main
                // thread.
                scheduler.scheduleWithFixedDelay(() -> handler.post(AutoUploadProvider.this::checkForCommit), 0, 60, TimeUnit.SECONDS);
            }
        }

        @Override
        public void onShow() {
        }
    };

    /**
     * Static, and it changes all batch state on ths: tag, size and both lists are reset before any
     * task is queued, so callbacks from the new tasks never count toward an old batch.
     */
    public static void enqueueUploads(AutoUploadProvider ths, List<AutoUploadMediaStoreFile> unfinished, String apiServerUrl, String uploadTag, int totalCount) {
        ths.uploadTag = uploadTag;
        ths.totalCount = unfinished.size();
        ths.finishedUploads.clear();
        ths.activeUploads.clear();
        // The notification text comes from UploadStartConsumer in mode 1, given the caller's
        // totalCount, which can exceed the batch size when more files are pending.
        ths.updateNotification(new UploadStartConsumer(ths, unfinished, totalCount, 1));

        for (int i = 0; i < ths.totalCount; i++) {
            AutoUploadMediaStoreFile file = unfinished.get(i);
            UploadItem newItem = new UploadItem(ths.context, file.getContentUri(), "private_file");
            newItem.baseUrl = apiServerUrl;
            newItem.slug = uploadTag;
            // Files are numbered from 1 within the batch, in list order.
            newItem.batchFileId = i + 1;
            UploadTask task = new UploadTask(newItem);
            task.finished = true;

            newItem.task = task;
            // Registering the provider as observer routes this task's onAttached, onError and
            // onResult calls back here.
            task.addObserver(ths);

            ths.uploadManager.enqueueRequest(newItem, ths);
        }
    }

    /**
     * The consumer edits the shared builder before it is reposted under id 301.
     */
    public final void updateNotification(Consumer<? super NotificationCompat.Builder> consumer) {
        consumer.accept(notificationBuilder);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(301, notificationBuilder.build());
    }

    public static void reset(Context context) {
        saveUploadFolder(context, null);
        PrefsUtils.setBoolean(context, "Gallator_autoUpload", false);
        // Opens its own database instance, so the reset works without a started provider; every
        // stored row is deleted on the io scheduler.
        AutoUploadMediaStoreFileDatabase database = AutoUploadMediaStoreFileDatabase.create(context);
        database.mediaStoreFileDao().deleteAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onAttached(UploadTask task) {
        // Marks just this task's file UPLOADING as soon as it is attached.
        updateStatus2(Collections.singletonList(task), MediaStoreFileStatus.UPLOADING)
                .subscribe(() -> { }, ErrorHandlingConsumer.LOG_ERROR_KIND_4);

    }

    /**
     * The parameter shadows the finishedUploads field; commitUpload passes activeUploads here.
     * Files are matched by each task's fileInfo.uri.
     */
    public final Completable updateStatus2(List<UploadTask> finishedUploads, MediaStoreFileStatus status) {
        List collect = finishedUploads.stream()
                .map(task -> task.fileInfo.uri)
                .collect(Collectors.toList());
        return database.mediaStoreFileDao().updateStatus(collect, status);
    }

    @Override
    public void onProgress(UploadTask upload, long current, long total) {

    }

    @Override
    public void onError(UploadTask upload, String e) {
        // An error still counts toward the commit threshold, so one failed file cannot hold the
        // batch open.
        finishedUploads.add(upload);
        checkForCommit();
    }

    @Override
    public void onResult(UploadTask upload, UploadParams result) {
        // Only tasks added here are marked uploaded when the batch is committed.
        activeUploads.add(upload);
        checkForCommit();
    }
}
