/*
 * Runs downloads inside an Android foreground service that clients bind to. Clients send Messages
 * through the Messenger returned by onBind, and ServiceHandler routes each one by its what-code to
 * start, stop, resume, cancel or cancel-all. Each started DownloadTask runs on a six-thread pool
 * and reports back through the DownloadListener callbacks. Those callbacks keep activeTasks
 * current, forward a DownloadEvent to the most recent replying client, and rebuild the foreground
 * notification under id 101. A timer started in onCreate polls the DownloadManager every 700 ms
 * for remaining slow-download time and drives a separate notification under id 103. onCreate must
 * run before any message or bind, because it creates downloader, serviceHandler and messenger.
 */
package cz.gallator.app.downloads.v2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cz.gallator.app.R;
import cz.gallator.app.mainmenu.MainMenuNotificationActivity;

import d.i.e.f_2;
import d.i.e.g_2;

import common.support.misc.helpers.tools.AppLog;

import text.StringUtils;

import shared.base.core.AppSettings;
import shared.base.core.account.Account;
import shared.base.core.analytics.Analytics;
import shared.base.core.analytics.event.params.AnalyticsEvent;
import shared.base.core.files.FileEntry;
import shared.base.core.transfer.download.Download;
import shared.base.core.transfer.download.DownloadListener;
import shared.base.core.transfer.download.DownloadManager;
import shared.base.core.transfer.download.ServiceMessage;
import shared.base.core.transfer.download.storage.DownloadStorage;
import shared.base.core.transfer.download.task.DownloadTask;
import shared.base.core.transfer.download.task.message.CancelDownloadMessage;
import shared.base.core.transfer.download.task.message.DownloadEvent;
import shared.base.core.transfer.download.task.message.DownloadEventMessage;
import shared.base.core.transfer.download.task.message.DownloadRequest;
import shared.base.core.transfer.download.task.message.ResumeDownloadMessage;
import shared.base.core.transfer.download.task.message.SlowDownloadMessage;
import shared.base.core.transfer.download.task.message.StartDownloadMessage;
import shared.base.core.transfer.download.task.message.StopDownloadMessage;
import shared.base.core.util.CheckedItemsUtil;
import shared.base.core.util.service.BaseForegroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadService extends BaseForegroundService implements DownloadListener {

    /**
     * Runs on its own timer thread from onCreate until onDestroy cancels and purges it.
     */
    public Timer pollTimer;
    /**
     * One object is reused for every update of notification 101, by both refreshNotification and
     * updateProgressNotification.
     */
    public g_2 progressNotification;
    /**
     * Reused for each repost of notification 103; its pending intent is set once in onCreate.
     */
    public g_2 slowNotification;
    /**
     * Set in onCreate and nulled in onDestroy, so every reader checks for null first.
     */
    public DownloadManager downloader;
    /**
     * Tracks whether notification 103 is currently posted, so turning the setting off cancels it
     * only once.
     */
    public boolean slowNotificationShown = false;
    /**
     * Starts true, so the first poll with no remaining time sends 2014 and cancels notification
     * 103 once; later zero polls do nothing.
     */
    public boolean slowDownloadActive = true;
    /**
     * Synchronized map; updateProgressNotification, refreshNotification and cancelAllDownloads
     * iterate a copy of it, since task callbacks remove entries from other threads.
     */
    public Map<String, DownloadTask> activeTasks = Collections.synchronizedMap(new LinkedHashMap());
    public Messenger messenger;
    /**
     * Holds both DownloadTasks and queued file deletions; with six threads busy, further work
     * waits in the queue.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(6);
    public ServiceHandler serviceHandler;
    /**
     * Zero means no progress notification yet, which forces the first update through.
     */
    public long lastProgressTime = 0;

    /**
     * The constructor ignores its argument, so the Handler binds to the looper of the thread that
     * creates it, which is onCreate's thread.
     */
    public class ServiceHandler extends Handler {

        /**
         * Only the latest client that set replyTo receives events; an earlier client stops
         * receiving them once another sends a message.
         */
        public Messenger clientMessenger;
        public ServiceHandler(Service service) {}

        public Messenger getMessenger() {
            // Each call makes a new Messenger around this handler; onCreate calls it once and
            // keeps the result.
            return new Messenger(this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                AppLog.warn("FileStashLog", "Received invalid handler message");
                return;
            }
            try {
                // Remember the messenger of the client that sent the last message
                Messenger clientMessenger_ = msg.replyTo;
                if (clientMessenger_ != null) {
                    clientMessenger = clientMessenger_;
                }
                // If obj is not a ServiceMessage the cast throws, and the catch below drops the
                // message. A null obj passes the cast but fails every instanceof check, so only
                // code 2009 still acts.
                ServiceMessage jsonObject = (ServiceMessage) msg.obj;
                switch (msg.what) {
                    case 2000: // Start
                        if (jsonObject instanceof StartDownloadMessage) {
                            handleStartMessage(DownloadService.this, (StartDownloadMessage) jsonObject);
                        }
                        break;
                    case 2010: // Resume
                        if (jsonObject instanceof ResumeDownloadMessage) {
                            handleResumeMessage(DownloadService.this, (ResumeDownloadMessage) jsonObject);
                        }
                        break;
                    case 2011: // Stop
                        if (jsonObject instanceof StopDownloadMessage) {
                            handleStopMessage(DownloadService.this, (StopDownloadMessage) jsonObject);
                        }
                        break;
                    case 2012: // Cancel
                        if (jsonObject instanceof CancelDownloadMessage) {
                            handleCancelMessage(DownloadService.this, (CancelDownloadMessage) jsonObject);
                        }
                        break;
                    // Cancel-all needs no payload, so obj is not checked here.
                    case 2009: // Cancel all
                        cancelAllDownloads(DownloadService.this);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception from the handlers is printed and swallowed, so one bad message
                // does not stop later ones.
                e.printStackTrace();
            }
        }

    }

    /**
     * These static helpers only forward to instance methods; note that resume goes to
     * handleDownloadRequest.
     */
    public static void handleStartMessage(DownloadService downloadService, StartDownloadMessage message) {
        downloadService.startDownload(message);
    }

    public static void handleStopMessage(DownloadService downloadService, StopDownloadMessage stopDownloadModel) {
        downloadService.stopDownload(stopDownloadModel);
    }

    public static void handleResumeMessage(DownloadService downloadService, ResumeDownloadMessage resumeDownloadModel) {
        downloadService.handleDownloadRequest(resumeDownloadModel);
    }


    public static void handleCancelMessage(DownloadService downloadService, CancelDownloadMessage cancelDownloadModel) {
        downloadService.cancelDownload(cancelDownloadModel);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloader = new DownloadManager(this);

        // Handler for incoming client messages
        serviceHandler = new ServiceHandler(this);
        // Messenger for incoming jobs
        messenger = serviceHandler.getMessenger();

        // Both notifications use the low channel; only the completion notification can switch to
        // the high one.
        progressNotification = new g_2(this, "Gallator_notification_channel_low");
        slowNotification = new g_2(this, "Gallator_notification_channel_low");
        Intent notificationIntent = new Intent(this, MainMenuNotificationActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent notPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Tapping the slow-download notification opens MainMenuNotificationActivity as a launcher
        // entry.
        slowNotification.f = notPendingIntent;

        // Start poll timer
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread is lowered to minimum priority so polling yields to the
                // download threads.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // A local copy is taken because onDestroy can null the field between the check and
                // the call.
                DownloadManager manager = downloader;
                if (manager != null) {
                    int remaining = manager.getRemainingSlowDownloadTime(DownloadService.this);
                    // While time remains, every tick reposts notification 103 and sends 2013 with
                    // the formatted time. When it reaches zero, 2014 is sent and the notification
                    // cancelled, once, guarded by slowDownloadActive.
                    if (remaining > 0) {
                        slowDownloadActive = true;
                        String remainingTime = CheckedItemsUtil.formatRemainingTime(remaining);
                        showSlowDownloadNotification(remainingTime);
                        sendMessageToClient(2013, new SlowDownloadMessage(remainingTime));
                    } else if (slowDownloadActive) {
                        sendMessageToClient(2014, null);
                        slowDownloadActive = false;
                        cancelSlowNotification();
                    }
                }
            }
        }, 0, 700);

    }

    public void showSlowDownloadNotification(String remainingTime) {
        // The setting is read on every call, so switching it off mid-countdown cancels an already
        // shown notification on the next tick.
        boolean notificationEnabled = AppLog.getBoolean(this, AppSettings.SLOW_DOWNLOAD_NOTIFICATION_KEY, true);
        if (notificationEnabled) {
            String appName = getString(R.string.app_name);
            slowNotification.c(appName);
            slowNotification.d(appName);
            slowNotification.b(String.format(getString(R.string.remaining_slow_download_time), remainingTime));
            slowNotification.O.icon = R.drawable.notification_icon;
            // Alerting only once matters because this notification is reposted every 700 ms.
            slowNotification.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
            slowNotification.a(Notification.FLAG_ONGOING_EVENT, true);
            // Reusing id 103 makes each post replace the previous one instead of adding a new
            // notification.
            notificationManager.notify(103, slowNotification.a());
            slowNotificationShown = true;
        } else if (slowNotificationShown) {
            cancelSlowNotification();
            slowNotificationShown = false;
        }
    }

    public void cancelSlowNotification() {
        notificationManager.cancel(103);
        slowNotificationShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            // The timer is stopped before the downloader is released, though a tick already
            // running keeps its local reference.
            pollTimer.cancel();
            pollTimer.purge();
        }

        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        // shutdown accepts no new work, but tasks already submitted, including queued deletions,
        // still run.
        executor.shutdown();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task only clears notification 103; running downloads are not touched
        // here.
        cancelSlowNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && downloader != null) {
            // A missing extra yields -1. setUser runs on every bind that carries an intent, which
            // sets the id that startDownload compares against.
            long userId = intent.getLongExtra("user_id", -1);
            downloader.setUser(this, null, userId);
        }
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service asks to be restarted if killed; the intent itself is not used.
        return START_STICKY;
    }

    /**
     * Cancels the running task for the file's uuid, if any. It then removes the entry with
     * clearFiles true, so the storage record is dropped along with the file.
     */
    public final void cancelDownload(CancelDownloadMessage cancelDownloadModel) {
        if (cancelDownloadModel == null) {
            return;
        }

        FileEntry fileEntry = cancelDownloadModel.file;

        DownloadTask aTask = activeTasks.get(fileEntry.uuid);
        if (aTask != null) {
            aTask.cancel();
        }
        removeDownloadFiles(fileEntry, true);
    }

    /**
     * The document handle is resolved and storage is cleared on the calling thread; only the
     * delete itself runs on the pool. onDownloadRemoved runs even when no task existed, so clients
     * always get 2006 and the notification is refreshed.
     */
    public final void removeDownloadFiles(FileEntry fileEntry, boolean clearFiles) {
        if(fileEntry == null) {
            return;
        }
        d.l.a.a fileToDelete = AppLog.getDocumentFile(this, fileEntry.getFilePath(this));
        Download download = new Download(fileEntry);
        onDownloadRemoved(download);
        if (clearFiles) {
            DownloadStorage storage = this.getStorage();
            boolean slugIsEmpty = StringUtils.isEmpty(fileEntry.slug);
            // The storage key is the slug when there is one, falling back to uuid. For example,
            // slug "abc" not found makes remove return false, so the uuid entry is removed
            // instead.
            if (slugIsEmpty) {
                storage.remove(fileEntry.uuid);
            } else if (!storage.remove(fileEntry.slug)) {
                storage.remove(fileEntry.uuid);
            }
        }
        // Deletion is queued behind any pending downloads when all six pool threads are busy.
        executor.execute(() -> {
            if (fileToDelete != null && fileToDelete.b()) {
                fileToDelete.a();
            }
        });
    }

    public final void stopDownload(StopDownloadMessage stopDownloadModel) {
        if (stopDownloadModel == null) {
            return;
        }
        FileEntry fileEntry = (FileEntry) stopDownloadModel.file;
        String uuid = fileEntry.uuid;
        DownloadTask task = activeTasks.get(uuid);
        // Setting 6014 before stop makes a repeated stop for the same uuid do nothing. The map
        // entry stays until a callback removes it.
        if (task != null && task.state != 6014) {
            task.setState(6014);
            task.stop();
        }
    }

    public static void cancelAllDownloads(DownloadService service) {
        // The early return skips iteration when nothing is active.
        if (service.activeTasks.size() <= 0) {
            return;
        }
        // Iteration goes over a copy because removeDownload, through onDownloadRemoved,
        // removes entries from the map.
        for (Map.Entry<String, DownloadTask> entry : new ArrayList<>(service.activeTasks.entrySet())) {
            DownloadTask task = entry.getValue();
            if (task != null) {
                task.cancel();
                // clearFiles false keeps storage records, but each file is still deleted and each
                // client still gets 2006.
                service.removeDownload(task.download, false);
            }
        }
        // Clearing afterwards also drops any entry added after the copy was taken.
        service.activeTasks.clear();
    }

    /**
     * Runs only when the download's account id equals downloader.userId, which onBind sets. Any
     * other request is logged and ignored.
     */
    public final void startDownload(StartDownloadMessage startDownloadModel) {

        DownloadRequest request = startDownloadModel.request;
        if (request == null) {
            return;
        }
        Download downloadItem = request.download;

        boolean userMatches = false;
        Account ownerAccount = downloadItem.account;
        if (ownerAccount != null && downloader != null && ownerAccount.id == downloader.userId) {
            userMatches = true;
        }
        if (!userMatches) {
            AppLog.warn("FileStashLog", "Failed to enforce user, id's don't match. Ignoring following function call.");
        }

        if (userMatches) {
            FileEntry fileEntry = downloadItem.fileEntry;
            String uuid = fileEntry.uuid;
            // The service registers itself as listener, so every task callback lands in the
            // methods below, on pool threads.
            DownloadTask task = new DownloadTask(this, downloadItem);
            task.listener = this;
            // Task is put in the map before it is submitted, so a very fast callback finds the
            // entry; the same uuid again cancels the old task first, then replaces it.
            DownloadTask previous = activeTasks.get(uuid);
            if (previous != null) {
                previous.cancel();
            }
            activeTasks.put(uuid, task);
            // The Future is kept on the task.
            Future future = executor.submit(task);
            if (future != null) {
                task.future = future;
            }
        }
    }

    @Override
    public void onDownloadProgress(Download download, float f, long bytesDownloaded, long bytesTotal) {
        DownloadEvent downloadItem = new DownloadEvent(download);
        downloadItem.progress = f;
        downloadItem.downloadedBytes = bytesDownloaded;
        downloadItem.totalBytes = bytesTotal;
        sendMessageToClient(2003, new DownloadEventMessage(downloadItem));

        // Update the progress notification at most every 500 ms
        if (lastProgressTime == 0 || System.currentTimeMillis() - lastProgressTime > 500) {
            updateProgressNotification();
            lastProgressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDownloadFinished(Download download) {
        // The downloads list is refreshed only when the download asks for it and the downloader
        // still exists.
        if (download.shouldRefreshDownloads() && downloader != null) {
            downloader.refreshDownloads(this, 0);
        }
        activeTasks.remove(download.uuid);
        DownloadEvent downloadItem = new DownloadEvent(download);
        sendMessageToClient(2005, new DownloadEventMessage(downloadItem));
        refreshNotification();

        // Released only after the event has been built and sent.
        download.release();
    }

    public int activeDownloadCount() {
        // Counts every map entry, whatever its state.
        return activeTasks.size();
    }

    @Override
    public void onDownloadComplete(Download download) {
        // Removal comes before refreshNotification so the finished task no longer counts toward
        // the foreground notification.
        activeTasks.remove(download.uuid);
        DownloadEvent downloadItem = new DownloadEvent(download);
        sendMessageToClient(2007, new DownloadEventMessage(downloadItem));
        refreshNotification();

        d.l.a.a outputFilePath = download.outputFile;
        if(outputFilePath != null) {
            // The scan sits in a try, so a failure there still lets the completion notification
            // and counter run.
            try {
                if (outputFilePath.b()) {
                    MediaScannerConnection.scanFile(this, new String[]{(outputFilePath.d()).getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        // triggers Media Scanner for the newly added file
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            }catch(Exception er){
                er.printStackTrace();
            }
        }
        // Id 102 is reused, so each completion replaces the previous notice. The channel follows
        // the high-priority setting, and the notice clears when tapped.
        if (AppSettings.isDownloadNotificationEnabled(this)) {
            String contentMsg = getString(R.string.file_downloaded);
            int notificationID = 102;
            Intent intent = new Intent(this, DownloadNotificationActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            String notChannelName = AppSettings.isHighPriorityNotificationEnabled(this) ? "Gallator_notification_channel_high" : "Gallator_notification_channel_low";
            g_2 downloadComp = new g_2(this, notChannelName);
            downloadComp.c(getString(R.string.app_name));
            downloadComp.b(contentMsg);
            downloadComp.O.icon = R.drawable.notification_icon;
            downloadComp.A = "service";
            downloadComp.f = pendingIntent;
            downloadComp.a(Notification.FLAG_ONLY_ALERT_ONCE, false);
            downloadComp.a(Notification.FLAG_AUTO_CANCEL, true);
            notificationManager.notify(notificationID, downloadComp.a());
        }

        // Counter is read and written under a lock, so two completions at once each add one.
        synchronized (DownloadService.class) {
            AppLog.putInt(this, "Gallator_downloadedFileCount", AppSettings.getDownloadedFileCount(this) + 1);
        }
    }

    public DownloadStorage getStorage() {
        // Null whenever downloader is null, that is, before onCreate or after onDestroy.
        return downloader == null ? null : downloader.storage;
    }

    @Override
    public void onDownloadStarted(Download download) {
        DownloadEvent downloadItem = new DownloadEvent(download);
        // Refreshing here moves the service into the foreground once the task is in a counted
        // state.
        sendMessageToClient(2002, new DownloadEventMessage(downloadItem));
        refreshNotification();
    }

    public void updateProgressNotification() {
        // percent stays -1 while no task is in state 6009, and then nothing is posted.
        int percent = -1;
        int count = 0;
        for (Map.Entry<String, DownloadTask> uuidTaskEntry : new ArrayList<>(activeTasks.entrySet())) {
            DownloadTask task = uuidTaskEntry.getValue();
            if (task != null && task.state == 6009) {
                if (count == 0) {
                    percent = 0;
                }
                count++;
                // Each task's share is truncated to a whole percent before averaging, e.g. 50 of
                // 200 bytes gives 25 and 1 of 3 gives 33, average 29; an unknown (zero) totalBytes
                // counts as 0.
                percent += task.totalBytes > 0 ? (int) ((float) task.downloadedBytes / task.totalBytes * 100.0f) : 0;
            }
        }
        if (count > 0) {
            // Integer division, so shares of 25 and 33 give 58 / 2 = 29.
            percent /= count;
        }
        if (percent >= 0) {
            progressNotification.a(100, percent, false);
            progressNotification.a(percent + "%");
            // Same id as startForeground, so this updates the foreground notification in place.
            notificationManager.notify(101, progressNotification.a());
        }
    }

    public final void refreshNotification() {
        // With no entries left the service leaves the foreground and removes notification 101.
        int activeCount = activeDownloadCount();
        if (activeCount < 1) {
            this.onForegroundStopping();
            stopForeground(true);
        } else {
            String downloadingFileName = null;
            int count = 0;
            // Iteration follows insertion order, so the name shown is that of the earliest started
            // task in state 6009 or 6008.
            for (Map.Entry<String, DownloadTask> uuidTaskEntry : new ArrayList<>(activeTasks.entrySet())) {
                DownloadTask task = uuidTaskEntry.getValue();
                if (task != null && (task.state == 6009 || task.state == 6008)) {
                    if (downloadingFileName == null && task.download != null && task.download.fileEntry != null) {
                        downloadingFileName = task.download.fileEntry.name;
                    }
                    count++;
                }
            }
            if (downloadingFileName != null) {
                // For example, three counted tasks show the first file's name followed by the
                // count 2.
                String notificationContent = getString(R.string.downloading_file) + "\n" + downloadingFileName;
                // Extra count uses count - 1 of the downloading tasks, and is shown only when more
                // than one task is downloading.
                if (count > 1) {
                    notificationContent += (getString(R.string.space_and_space) + (count - 1) + getString(R.string.and_more_files));
                }

                Intent intent = new Intent(this, DownloadNotificationActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        0, intent, 0);

                String appName = getString(R.string.app_name);
                g_2 builder = progressNotification;
                builder.c(appName);
                builder.d(appName);
                builder.b(notificationContent);
                builder.O.icon = R.drawable.notification_icon;
                builder.f = pendingIntent;
                builder.a(0, 0, true);
                builder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
                builder.a("");

                f_2 bigTextStyle = new f_2();
                bigTextStyle.a(notificationContent);
                builder.a(bigTextStyle);

                // Called on every refresh; the same id 101 keeps one notification that is simply
                // updated.
                startForeground(101, progressNotification.a());
                onForegroundStarted();
            } else {
                // Entries exist, but none is in a counted state, so the foreground is dropped as
                // well.
                onForegroundStopping();
                stopForeground(true);
            }
        }
    }

    @Override
    public void onDownloadStopped(Download download) {
        // Same order as onDownloadFinished: refresh storage, remove the entry, notify the client,
        // then update the notification.
        if (download.shouldRefreshDownloads() && downloader != null) {
            downloader.refreshDownloads(DownloadService.this, 0);
        }
        activeTasks.remove(download.uuid);
        DownloadEvent downloadItem = new DownloadEvent(download);
        sendMessageToClient(2004, new DownloadEventMessage(downloadItem));
        this.refreshNotification();
    }

    @Override
    public void onDownloadError(Download download, int errorCode, String errorMessage) {
        if (download.shouldRefreshDownloads() && downloader != null) {
            downloader.refreshDownloads(DownloadService.this, 0);
        }
        activeTasks.remove(download.uuid);
        DownloadEvent downloadItem = new DownloadEvent(download);
        downloadItem.errorCode = errorCode;
        downloadItem.errorMessage = errorMessage;
        sendMessageToClient(2008, new DownloadEventMessage(downloadItem));
        refreshNotification();
        // Released before analytics runs; the event only needs the error code.
        download.release();
        Analytics analytics = Analytics.getInstance();
        AnalyticsEvent event = new AnalyticsEvent();
        event.put("error_code", String.valueOf(errorCode));
        event.put("error_type", "download");
        // Logs an analytics event carrying the error code and the fixed type "download".
        analytics.logEvent(this, "error_occurred", event);
    }

    @Override
    public void onDownloadAdded(Download download) {
        DownloadEvent downloadItem = new DownloadEvent(download);
        // Adding does not touch activeTasks or the notification.
        sendMessageToClient(2001, new DownloadEventMessage(downloadItem));
    }

    @Override
    public void onDownloadRemoved(Download download) {
        // Also reached from removeDownloadFiles, which is why cancel-all iterates over a copy of
        // the map.
        activeTasks.remove(download.uuid);
        DownloadEvent downloadItem = new DownloadEvent(download);
        sendMessageToClient(2006, new DownloadEventMessage(downloadItem));
        this.refreshNotification();
    }

    public final void sendMessageToClient(int what, ServiceMessage jsonObject) {
        // Without a client that set replyTo, events are dropped.
        if (serviceHandler.clientMessenger != null) {
            try {
                Message msg = Message.obtain(null, what, 0, 0, jsonObject);
                serviceHandler.clientMessenger.send(msg);
            } catch (RemoteException e) {
                // A RemoteException, for instance from a client that has gone away, is printed and
                // the event is lost.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not start a task itself. An active task is cancelled and its file deleted, with the
     * storage record kept. With no task, storage is set to 6011 and the file is deleted only if
     * removeFiles is set.
     */
    public final void handleDownloadRequest(ResumeDownloadMessage resumeDownloadModel) {
        if (resumeDownloadModel == null) {
            return;
        }
        FileEntry fileEntry = resumeDownloadModel.file;
        String uuid = fileEntry.uuid;
        DownloadTask task = activeTasks.get(uuid);
        if (task != null) {
            task.cancel();
            if (task.download != null) {
                removeDownloadFiles(task.download.fileEntry, false);
            }
        } else {
            DownloadStorage storage = getStorage();
            if (storage != null) {
                storage.setState(uuid, 6011);
            }
            if (resumeDownloadModel.removeFiles) {
                removeDownloadFiles(fileEntry, false);
            }
        }
    }

    public final void removeDownload(Download download, boolean clearFiles) {
        // A null download is ignored; otherwise this forwards to removeDownloadFiles with the same
        // clearFiles flag.
        if (download != null) {
            removeDownloadFiles(download.fileEntry, clearFiles);
        }
    }
}
