/*
 * A bound Android service takes upload requests over a Messenger, runs each file upload as a task
 * on a three-thread pool, and reports progress, results and errors back to the last client that
 * sent a message with a reply target. Active uploads live in a synchronized, insertion-ordered map
 * keyed by file uid. Enqueue adds an entry, finish and error remove it, and each change rebuilds
 * the foreground notification, which leaves the foreground state once the map is empty. The static
 * dispatch methods forward task events to onUploadProgress, finishUpload and onUploadError.
 * onCreate must run before any binding or message, because it creates the upload factory, the
 * handler and messenger, and the notification builder.
 */
package cz.gallator.app.upload.v2.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cz.gallator.app.R;
import cz.gallator.app.upload.v2.UploadNotificationActivity;

import d.i.e.f_2;
import d.i.e.g_2;

import e.f.a.c.b0.AppLog;

import f.b.a.AppSettings;
import f.b.a.c0.b.UploadFactory;
import f.b.a.c0.b.UploadResult;
import f.b.a.c0.b.p.UploadUserSession;
import f.b.a.c0.b.q.FileUploadTask;
import f.b.a.c0.b.q.UploadFile;
import f.b.a.c0.b.q.UploadTask;
import f.b.a.c0.b.q.UploadTaskListener;
import f.b.a.c0.b.q.m.UploadEvent;
import f.b.a.c0.b.q.m.UploadEventBuilder;
import f.b.a.c0.b.q.m.UploadMessage;
import f.b.a.d0.CheckedItemsUtil;
import f.b.a.d0.r.BaseService;
import f.b.a.r.Analytics;
import f.b.a.r.f.a.AnalyticsEvent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides upload service.
 * Manages fixed-size threadpool for simultaneous uploads.
 */
public class UploadService extends BaseService {

    /**
     * The same id is used by startForeground and by the progress notify, so progress updates
     * replace the foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 102;
    public g_2 notificationBuilder;
    /** Contains all active uploads */
    public Map<String, UploadTask> uploads = Collections.synchronizedMap(new LinkedHashMap<String, UploadTask>());
    public UploadFactory uploadFactory;
    /**
     * Zero means no progress notification has been posted yet; otherwise it holds the wall-clock
     * millis of the last one, shared across all tasks, so throttling is global rather than per
     * upload.
     */
    public long lastProgressTime = 0;
    public Messenger messenger;
    /**
     * Besides receiving messages, this handler holds the client messenger that sendMessage reads.
     */
    public IncomingHandler messageHandler;
    /** Executor service for manipulating threads (uploads) */
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Handles incoming data  */
    public class IncomingHandler extends Handler {

        /**
         * Overwritten by every incoming message that carries a replyTo; messages without one keep
         * the previous target, so events always go to the most recent replying client.
         */
        public Messenger clientMessenger;

        public IncomingHandler(Service service) {
        }

        public Messenger createMessenger() {
            // The binder of this Messenger is what onBind returns, so client messages arrive in
            // handleMessage on this handler's looper; the handler is built in onCreate with the
            // no-argument Handler constructor, which takes the calling thread's looper.
            return new Messenger(this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) {
                AppLog.error("StorageAPP", "Received invalid handler message");
                return;
            }

            try {
                if (msg.replyTo != null) {
                    clientMessenger = msg.replyTo;
                }
                // The cast runs before the switch, so an obj that is not an UploadMessage throws
                // here and is caught below; a null obj passes the cast but fails inside
                // enqueueUpload.
                final UploadMessage message = (UploadMessage) msg.obj;
                switch (msg.what) {
                    case 1000: // enqueue upload
                        enqueueUpload(UploadService.this, message);
                        break;
                    case 1001: // cancel upload
                        break;
                    case 1005: // cancel all uploads
                        // Every task is cancelled first, and only then is the map cleared in one
                        // step; with the map empty, the notification refresh takes its no-upload
                        // branch and leaves the foreground state.
                        if (uploads.size() >= 1) {
                            for (Map.Entry<String, UploadTask> uploadTaskEntry : uploads.entrySet()) {
                                UploadTask task = uploadTaskEntry.getValue();
                                if (task != null) {
                                    task.cancel();
                                }
                            }
                            uploads.clear();
                            updateForegroundNotification();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed so one bad message does not stop the handler
                // from serving later ones.
                e.printStackTrace();
                AppLog.logException(e);
            }
        }

    }


    /** Enqueues new file for upload */
    public static void enqueueUpload(UploadService service, final UploadMessage message) {
        if (service.uploadFactory == null) {
            AppLog.error("StorageAPP", "Upload factory not initialized, failed to enqueue upload.");
            return;
        }
        if (!(message.payload instanceof UploadFile)) {
            AppLog.error("StorageAPP", "Invalid payload passed to upload request");
            return;
        }
        UploadFile file = (UploadFile) message.payload;
        // Only one task may exist per uid; a repeated request for a uid still in the map is
        // dropped rather than restarting the upload.
        if (service.uploads.containsKey(file.uid)) {
            AppLog.warn("StorageAPP", "Ignoring enqueue upload request for: " + file.uid + ", because of existing thread.");
            return;
        }
        final FileUploadTask uploadTask = new FileUploadTask(service, service.uploadFactory, (UploadFile) message.payload);
        uploadTask.listener = new UploadTaskListener(service, uploadTask);
        // The entry is put before submit, so it exists before any worker can run the task and a
        // completion that removes the uid cannot come before the insert.
        service.uploads.put(file.uid, uploadTask);
        // The Future returned by the pool is kept on the task itself.
        uploadTask.future = service.executor.submit(uploadTask);
        service.updateForegroundNotification();
    }




    /**
     * Records when one upload began and logs an analytics event with the file's formatted size.
     */
    public void startUpload(UploadTask task) {

        // record start time
        UploadFile f = task.file;
        // finishUpload subtracts this value to report the elapsed time in whole seconds.
        f.startTime = System.currentTimeMillis();

        // track analytics, upload of 1 file was started
        Analytics analytics = Analytics.getInstance();
        AnalyticsEvent evt = new AnalyticsEvent();
        evt.put("size", CheckedItemsUtil.formatSize(f.size));
        analytics.logEvent(
                this,
                "upload_file_started",
                evt
        );
    }


    /*
     * Static callbacks used to dispatch upload events
     */
    public static void dispatchProgress(UploadService self, UploadTask task, long loaded, long total) {
        self.onUploadProgress(task, loaded, total);
    }

    public static void dispatchFinish(UploadService self, UploadTask task, UploadResult result) {
        self.finishUpload(task, result);
    }

    public static void dispatchError(UploadService self, UploadTask task, String content) {
        self.onUploadError(task, content);
    }

    /**
     * Averages each non-null task's percentage and shows the result. With tasks at 50 of 100 bytes
     * and 30 of 60 bytes, each adds 50, so the total is 100, valid is 2, and 50% is shown; `+=`
     * into an int truncates, so a task at 1 of 3 bytes adds 33.
     */
    public void updateProgressNotification() {
        // Starting at -1 means an empty map, or one holding only null tasks, yields -1, and the
        // check below skips the notify.
        int total = -1;
        int valid = 0;
        for (Map.Entry<String, UploadTask> uploadTaskEntry : uploads.entrySet()) {
            UploadTask task = uploadTaskEntry.getValue();
            if (task != null) {
                if (valid == 0) {
                    total = 0;
                }
                valid++;
                total += ((((float) task.uploadedBytes) / task.totalBytes) * 100);
            }
        }
        int currentProgress = valid > 0 ? total / valid : total;
        if (currentProgress >= 0) {
                notificationBuilder.a(100, currentProgress, false);
                notificationBuilder.a(currentProgress + "%");
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.a());
        }
    }


    /** Updates the foreground notification with the current uploads */
    public final void updateForegroundNotification() {


        // Called after every add, remove or clear of the map, so the notification always reflects
        // the current uploads.
        int uploadCount = uploads.size();


        // find first upload to show in the notification
        UploadFile file = null;
        // With nothing to show, the base-class hook runs and stopForeground(true) removes the
        // notification as well as the foreground state.
        if (uploadCount < 1) {
            // no upload
            onForegroundStopped();
            stopForeground(true);
            return;
        }
        // LinkedHashMap keeps insertion order, so this is the oldest upload still active.
        Map.Entry<String, UploadTask> firstTask = uploads.entrySet().iterator().next();
        if (firstTask != null) {
            UploadTask task = firstTask.getValue();
            if (task != null) file = task.file;
        }
        if (file == null) {
            // no upload
            onForegroundStopped();
            stopForeground(true);
            return;
        }
        // notification text: first file name plus the count of other files
        String errorNotificationMessage = getString(R.string.uploading_file) + "\n" + file.name;
        // Only the first file is named; with three uploads, the count 2 is placed between the two
        // resource strings after the file name.
        if (uploadCount > 1) {
            errorNotificationMessage += getString(R.string.space_and_space) + (uploadCount - 1) + getString(R.string.and_more_files);
        }
        Intent notificationIntent = new Intent(this, UploadNotificationActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String title = getString(R.string.app_name);
        notificationBuilder.c(title);
        notificationBuilder.d(title);
        notificationBuilder.b(errorNotificationMessage);
            notificationBuilder.O.icon = R.drawable.notification_icon;
            notificationBuilder.f = pendingIntent;
            notificationBuilder.a(0, 0, true);
            notificationBuilder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
            notificationBuilder.a(Notification.FLAG_ONGOING_EVENT, true);
            notificationBuilder.a("");
            f_2 color = new f_2();
            color.a(errorNotificationMessage);
            notificationBuilder.a(color);
        // Each call reposts the rebuilt notification under the same id, so it is safe to repeat
        // while already in the foreground.
        startForeground(NOTIFICATION_ID, notificationBuilder.a());
        onForegroundStarted();

    }

    /**
     * Binds the factory to a user session taken from the "user_id" extra, which is -1 when absent;
     * the session is created only if the factory has none, so later binds with another id keep the
     * first session.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // create user session
        if (intent != null && uploadFactory != null) {
            long uid = intent.getLongExtra("user_id", -1);
            if (uploadFactory.session == null) {
                uploadFactory.session = new UploadUserSession(this, uid);
                uploadFactory.userId = uid;
            }
        }
        // messenger is set in onCreate, which the system runs before any bind.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        uploadFactory = new UploadFactory(this);

        messageHandler = new IncomingHandler(this);
        messenger = messageHandler.createMessenger();

        // The builder is created once and reused by both notification methods, which overwrite its
        // fields on every refresh.
        notificationBuilder = new g_2(this, "Gallator_notification_channel_low");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown stops new submissions but lets queued and running uploads continue; it does not
        // interrupt them.
        executor.shutdown();

        if (uploadFactory != null) {
            uploadFactory.release();
        }

    }

    /**
     * Called when upload is completed.
     */
    public final void finishUpload(UploadTask task, UploadResult result) {
        // Completion removes the upload, sends message 1003 carrying the result to the client,
        // refreshes the notification, increments the stored uploaded-file counter and logs size
        // and duration.
        if (task == null) {
            // ignore this event
            return;
        }
        UploadFile file = task.file;

        // Removal must precede the notification refresh so the count and the first file shown no
        // longer include this upload.
        uploads.remove(file.uid);

        UploadEventBuilder b = new UploadEventBuilder(task);
        b.result = result;
        UploadMessage data = new UploadEvent(b);
        sendMessage(1003, data);


        updateForegroundNotification();
        // track analytics, 1 file was uploaded
        AppLog.putInt(this, "Gallator_uploadedFileCount", AppSettings.getUploadedFileCount(this) + 1);

        Analytics analytics = Analytics.getInstance();
        AnalyticsEvent evt = new AnalyticsEvent();
        evt.put("size", CheckedItemsUtil.formatSize(file.size));
        // For a start 12,500 ms ago this gives 12, since integer division drops the remainder; a
        // negative startTime reports 0.
        long speedTime = file.startTime >= 0 ? (System.currentTimeMillis() - file.startTime) / 1000 : 0;
        evt.put("time", String.valueOf(speedTime));
        analytics.logEvent(
                this,
                "upload_file_completed",
                evt
        );
    }





    /**
     * Called on upload error
     */
    public final void onUploadError(UploadTask task, String content) {
        // Mirrors finishUpload, but sends message 1004 with the error text and logs an
        // "error_occurred" event carrying the error content as its code.
        if (task == null) {
            // ignore this event
            return;
        }
        UploadFile file = task.file;

        // remove upload from map
        uploads.remove(file.uid);

        UploadEventBuilder b = new UploadEventBuilder(task);
        b.error = content;
        UploadMessage data = new UploadEvent(b);
        // send message to client, that we failed
        sendMessage(1004, data);

        // Runs after the removal above, so the failed file no longer counts in the notification.
        updateForegroundNotification();

        Analytics analytics = Analytics.getInstance();
        AnalyticsEvent evt = new AnalyticsEvent();
        evt.put("error_code", content);
        evt.put("error_type", "upload");
        analytics.logEvent(this, "error_occurred", evt);
    }

    /**
     * Called on upload progress.
     * Sends the progress to the client and refreshes the foreground notification
     * progress bar at most once per 500ms.
     */
    public final void onUploadProgress(UploadTask task, long loaded, long total) {
        // Every progress event goes to the client, but the notification is updated at most once
        // per 500 ms across all uploads: after an update at t=1000, an event at 1300 only messages
        // the client, and one at 1600 also updates the notification.
        if (task == null) {
            // ignore this event
            return;
        }

        UploadEventBuilder b = new UploadEventBuilder(task);
        b.uploaded = loaded;
        b.total = total;
        UploadMessage data = new UploadEvent(b);
        // send to client last reported progress
        sendMessage(1002, data);

        if (lastProgressTime == 0 || System.currentTimeMillis() - lastProgressTime > 500) {
            // foreground progress
            updateProgressNotification();
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /** Sends message to the last bound client */
    public final void sendMessage(int what, UploadMessage message) {
        // Null until some client message has carried a replyTo; until then events are silently
        // dropped.
        Messenger clientMessenger = messageHandler.clientMessenger;
        if (clientMessenger != null) {
            try {
                // arg1 and arg2 are unused (0), and the event travels in obj; a RemoteException,
                // such as a gone client, is only printed and the event is lost.
                clientMessenger.send(Message.obtain(null, what, 0, 0, message));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; no per-start
        // work is done here, since requests arrive through the bound messenger.
        return START_STICKY;
    }




}
