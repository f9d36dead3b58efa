/*
 * Coordinates downloads between the app and a bound download service that it talks to through
 * Messengers. `startDownload` creates a database record, registers a `DownloadListenerHub` in
 * `activeDownloads` and sends message 2000 with the task. The service answers through
 * `replyMessenger` into `handleMessage`, which routes task states to the hub and frees the file's
 * slug in `pendingIds` on paused, cancelled, removed, completed and error states.
 * `restorePendingDownloads` opens the database once and starts a thread that reloads pending rows
 * and may restart interrupted paid downloads. `sendToService` needs a bound service; when unbound
 * it starts a rebind and drops the message.
 */
package cz.gallator.app.v3.downloads.v2;

import androidx.room.util.CursorUtil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.api.model.FileListItem;
import app.api.model.UserInfo;

import events.FreeTimeEvent;
import events.StartTaskEvent;
import events.TaskHolder;
import events.TaskSnapshot;
import events.TaskStateWrapper;

import cz.gallator.app.GallatorApplication;
import cz.gallator.app.utils.prefs.PrefsUtils;

import app.log.Logger;

import app.ui.FileSizeFormatter;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.session.AppConfig;

import analytics.Analytics;

import tracking.AnalyticsListener;

import app.records.DownloadRecord;

import app.storage.DocumentFiles;

import app.downloads.ui2.DownloadListenerHub;

import app.data.ApiClient;

import text.StringUtils;

import app.state.DownloadListener;
import app.state.MessageHandler;
import app.state.ValueHolder;

import api.callback.ErrorCallback;

public class DownloadManager2
{
    /**
     * Returns the instance held by the application object, or null when no context is given.
     */
    public static DownloadManager2 getInstance(Context context)
    {
        if (context == null)
            return null;

        return GallatorApplication.getApp(context).downloadManager;
    }

    /**
     * Base for link-request callbacks. `method` stays "unknown" until `DownloadLinkCallback` sets
     * it to the chosen link method, and it is later read for the start and completion analytics.
     */
    public abstract static class Callback implements ErrorCallback
    {
        public String method = "unknown";
    }

    /**
     * Background thread that rebuilds `activeDownloads` from the pending rows in the database. It
     * collects a restart request for each interrupted paid download and, after a pause, restarts
     * them if the preference allows.
     */
    public class PendingDownloadRestorer extends Thread
    {
        public final UserInfo pendingSource;

        public PendingDownloadRestorer(UserInfo pendingSource)
        {
            this.pendingSource = pendingSource;
        }

        @Override
        public void run()
        {
            super.run();

            // Starts from an empty map, so after the loop the map holds only the hubs loaded from
            // the rows read below.
            activeDownloads.clear();

            // We'll attempt to restore these in a bit
            ArrayList<DownloadRequest> restoreRequests = new ArrayList<>();

            Cursor cursor = database.getPendingDownloads();

            if (cursor == null)
            {
                if (cursor != null)
                    cursor.close();
                return;
            }

            try
            {
                while (cursor.moveToNext())
                {
                    String gallatorId = null;
                    // The index is -1 when the cursor has no such column, which leaves
                    // `gallatorId` null so the row is logged and skipped.
                    int index = CursorUtil.getColumnIndex(cursor, "gallator_id");

                    if (index != -1)
                        gallatorId = cursor.getString(index);

                    DownloadListenerHub listener = new DownloadListenerHub();

                    // A row is kept only when it has an id and the hub can load its file from the
                    // cursor. Restored hubs are keyed by that id, while `startDownload` keys new
                    // ones by slug.
                    if (gallatorId != null && listener.loadFromCursor(cursor))
                    {
                        activeDownloads.put(gallatorId, listener);
                        restoreDownload(cursor, listener, restoreRequests);
                    }
                    else
                        Log.e("GallatorAPP", "Failed to load pending file: " + gallatorId);
                }
            }
            catch (Throwable x)
            {
                // Closes the cursor on any failure and attaches a failure of the close itself as
                // suppressed, so the original throwable is what propagates, as try-with-resources
                // would do.
                try
                {
                    cursor.close();
                }
                catch (Throwable y)
                {
                    x.addSuppressed(y);
                }

                throw x;
            }

            cursor.close();

            Logger.info("GallatorAPP", "Cached " + activeDownloads.size() + " download pending file items from database");

            if (restoreRequests.size() > 0)
            {
                try
                {
                    // Waits 2000 ms before restarting anything. An interrupt only prints its trace
                    // and the restart still goes on.
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                Logger.info("GallatorAPP", "Found " + restoreRequests.size() + " interrupted downloads.");

                // Restart the interrupted downloads, unless the user turned it off
                DownloadManager2 manager = DownloadManager2.this;
                Context context = manager.context;
                if (context != null)
                {
                    // The preference defaults to true, so restarts happen unless it has been
                    // stored as false.
                    if (PrefsUtils.getBoolean(context, "Gallator_restoreFailedDownloads", true))
                    {
                        // The stored request has the file's page as its URL: the restart asks for a
                        // download link again, as a tap does, and goes on into the same file.
                        for (DownloadRequest request : restoreRequests)
                            request.file.download(context, request.downloadType, null, request.uri);
                    }
                }
            }
        }

        /**
         * Adds a request to `outRequests` only when a source is set, the row's state is 6008 or
         * 6009, the hub has a file, the type is Paid and a parent folder can be found. Every other
         * case returns without adding anything.
         */
        public final void restoreDownload(Cursor listCursor, DownloadListenerHub listener, List<DownloadRequest> outRequests)
        {
            UserInfo source = pendingSource;
            if (source == null)
                return;

            int status = FileListItem.readState(listCursor);
            if (status != 6008 && status != 6009)
                return;

            FileListItem fileListItem = listener.fileListItem;
            if (fileListItem == null)
                return;

            ApiClient database = DownloadManager2.this.database;
            // The row's state is set to 6011 before the type and file checks below, so rows that
            // return early afterwards still keep the new state.
            if (database != null)
                database.setState(fileListItem.slug, 6011);

            Uri destPath = FileListItem.getLocalFileUri(listCursor);
            Context context = DownloadManager2.this.context;
            DownloadRequest.DownloadType downloadType = fileListItem.downloadType;
            if (downloadType != DownloadRequest.DownloadType.Paid)
            {
                Log.i("GallatorAPP", "Only paid downloads can be resumed.");
                return;
            }

            if (destPath == null)
                Logger.error("GallatorAPP", "Unable to restore download, uri is null");

            // A null `destPath` is only logged above; the null document file returned here is what
            // ends the restore.
            DocumentFile file = DocumentFiles.fromUriOrFile(context, destPath);
            String errorMessage;

            if (file == null)
            {
                errorMessage = "Unable to restore download, document file is null";
                Logger.error("GallatorAPP", errorMessage);
                return;
            }

            DocumentFile parentFolder = null;
            String uriPath = file.getUri().getPath();
            // Only file uris and tree uris yield a parent folder. Any other uri leaves it null,
            // which halts the restart below.
            if (uriPath != null && "file".equals(file.getUri().getScheme()))
            {
                // For a file uri the parent is taken from the path text up to the last slash, so
                // for "/a/b/f.bin" it is "/a/b" as a plain file folder.
                String parentFolderPath = uriPath.substring(0,  uriPath.lastIndexOf("/"));
                parentFolder = DocumentFile.fromFile(new File(parentFolderPath));
            }
            else if (DocumentsContract.isTreeUri(file.getUri()))
                // A document in a picked folder lies directly in the folder, the tree's root.
                parentFolder = DocumentFile.fromTreeUri(context, DocumentsContract.buildTreeDocumentUri(
                        file.getUri().getAuthority(), DocumentsContract.getTreeDocumentId(file.getUri())));

            if (parentFolder == null)
            {
                errorMessage = "Unable to determine parent folder, from document file: " + file + ". " + "Download restart halted.";
                Logger.error("GallatorAPP", errorMessage);
                return;
            }

            // The constructor writes the type back onto the file and takes the url from the file's
            // full url again. The restart later asks for a fresh link through `file.download`.
            DownloadRequest request = new DownloadRequest(context, downloadType, fileListItem, parentFolder.getUri());
            request.source = source;
            outRequests.add(request);
        }
    }

    /** Messenger to receive messages from service */
    public final Messenger replyMessenger;

    /** Download service messenger */
    public Messenger serviceMessenger;

    /**
     * Created once by `restorePendingDownloads`; its non-null value is what makes later calls
     * there return false.
     */
    public ApiClient database;

    /**
     * Set true only in `onServiceConnected`; cleared on disconnect and before an unbind, and
     * checked by `sendToService`.
     */
    public boolean serviceBound = false;

    /**
     * Sent to the service as the "user_id" extra when binding. It is set in
     * `restorePendingDownloads`, so a bind before that sends 0.
     */
    public long userId;
    public final Context context;

    /** Slugs of the downloads whose requests are currently being processed */
    public final HashSet<String> pendingIds = new HashSet<>();

    /** Listener hubs of the known downloads, by id */
    public final ConcurrentHashMap<String, DownloadListenerHub> activeDownloads = new ConcurrentHashMap<>();

    /** Listeners notified by the service messages 2013 and 2014 */
    public final HashSet<app.downloads.ui2.Callback> listeners = new HashSet<>();

    public DownloadListenerHub getDownload(String downloadId)
    {
        return activeDownloads.get(downloadId);
    }

    /**
     * Handles replies from the service. Message 1999 only echoes the awake message sent on
     * connect. `TaskStateWrapper` values carry task states 2001 to 2008 for one task, 2013 and
     * 2014 go to the UI listeners, and anything else is logged. For 2001 to 2003 the slug stays
     * pending while the task is queued, running or in progress; the later states release it.
     */
    public final void handleMessage(int messageId, ValueHolder valueHolder)
    {
        if (messageId == 1999)
        {
            Log.d("GallatorAPP", "Awake message received.");
            return;
        }

        if (valueHolder instanceof TaskStateWrapper)
        {
            TaskStateWrapper wrapper = (TaskStateWrapper) valueHolder;
            TaskSnapshot taskSnapshot = wrapper.value;

            String taskId = taskSnapshot.taskId;
            // The hub may be absent, for example after a removal, so each state checks it for null
            // but still releases the slug.
            DownloadListenerHub hub = activeDownloads.get(taskId);

            DownloadRequest request = taskSnapshot.request;
            FileListItem file = request.file;

            switch (messageId)
            {
                case 2002:
                {
                    if (hub != null)
                        hub.onRunning(request);
                    break;
                }

                case 2001:
                {
                    if (hub != null)
                        hub.onQueued(request);
                    break;
                }

                case 2003:
                {
                    if (hub != null)
                        hub.onProgress(request, taskSnapshot.speed, taskSnapshot.progress, taskSnapshot.max);
                    break;
                }

                case 2004:
                {
                    if (hub != null)
                        hub.onPaused(request);

                    releaseRequest(request);
                    break;
                }

                case 2005:
                {
                    if (hub != null)
                        hub.onCancelled(request);

                    releaseRequest(request);
                    break;
                }

                case 2006:
                {
                    // Drop the entry kept under the file id, or else the one kept under the task id
                    boolean preloadOnly = false;
                    // If an entry exists under the file id, only that entry is removed. If
                    // `file.id` is empty or maps to nothing, the entry under the task id is
                    // removed instead.
                    if (file != null && !StringUtils.isEmpty(file.id))
                        preloadOnly = activeDownloads.remove(file.id) != null;

                    if (!preloadOnly)
                        activeDownloads.remove(taskId);

                    if (hub != null)
                        hub.onRemoved(request);

                    releaseRequest(request);
                    break;
                }

                case 2007:
                {
                    if (hub != null)
                        hub.onCompleted(request);

                    Analytics analytics = Analytics.getInstance();
                    Context context = this.context;
                    AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
                    params.put("content_type", file.contentType);
                    params.put("size", FileSizeFormatter.getSizeCategory(file.fileSize));
                    params.put("method", request.method);
                    // Seconds since `file.lastDownloadTime`: a start of 1,000,000 ms and a current
                    // time of 1,045,500 ms give 45. A negative start time gives 0.
                    params.put("time", String.valueOf(file.lastDownloadTime >= 0 ? (System.currentTimeMillis() - file.lastDownloadTime) / 1000 : 0));
                    analytics.logEvent(context, "download_file_completed", params);

                    releaseRequest(request);
                    break;
                }

                case 2008:
                {
                    if (hub != null)
                        hub.onError(request, taskSnapshot.errorCode, taskSnapshot.errorMessage);

                    releaseRequest(request);
                    break;
                }

                default:
                    Logger.warning("GallatorAPP", "DownloadFactory: Received invalid message: " + messageId);
                    break;
            }
        }
        else if (messageId == 2013)
        {
            // The 2013 text is passed to each listener's `onError`; a value that is not a
            // `FreeTimeEvent` is ignored. Null entries in the set are skipped here and for 2014.
            if (valueHolder instanceof FreeTimeEvent)
            {
                FreeTimeEvent event = (FreeTimeEvent) valueHolder;
                String message = event.value;

                for (app.downloads.ui2.Callback listener : listeners)
                {
                    if (listener != null)
                        listener.onError(message);
                }
            }
        }
        else if (messageId == 2014)
        {
            for (app.downloads.ui2.Callback listener : listeners)
            {
                if (listener != null)
                    listener.onDone();
            }
        }
        else
            Logger.warning("GallatorAPP", "DownloadFactory: Received invalid message: " + messageId);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Stores the service's messenger and marks the service bound, then sends message 1999
            // so the service answers through `replyMessenger`.
            serviceMessenger = new Messenger(service);
            serviceBound = true;
            sendToService(1999, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    public DownloadManager2(Context context)
    {
        this.context = context;
        // `Handler(Callback)` uses the looper of the constructing thread, so the manager must be
        // built on a thread that has a Looper. Replies reach `handleMessage` through
        // `MessageHandler`.
        replyMessenger = new Messenger(new Handler(new MessageHandler(this)));
    }

    public void bindToService(Context context)
    {
        if (context == null)
            return;

        // Binds with the application context so the binding is not tied to an activity's lifetime.
        if (!(context instanceof Application))
            context = context.getApplicationContext();

        try
        {
            // Drops an existing binding before binding again. If unbinding throws, the flag is
            // still cleared and the new bind proceeds.
            if (serviceBound && context != null)
            {
                serviceBound = false;
                context.unbindService(serviceConnection);
            }
        }
        catch (Exception e)
        {
            serviceBound = false;
            e.printStackTrace();
            Logger.logException(e);
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("user_id", userId);

        // `BIND_AUTO_CREATE` starts the service if it is not running. `serviceBound` turns true
        // only when `onServiceConnected` fires.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized with the pending-set methods. Errors are reported with codes: 6017 for no
     * context, 6018 for no request, 6023 for no url and 6004 for no record. The first two return
     * without releasing the file's pending slug; the last two release it.
     */
    public final synchronized void startDownload(Context context, DownloadRequest request, DownloadListener listener)
    {
        if (context == null)
        {
            if (listener != null)
                listener.onError(request, 6017, "No system context provided.");
            return;
        }

        if (request == null)
        {
            if (listener != null)
                listener.onError(null, 6018, "Unable to retrieve download request.");
            return;
        }

        FileListItem file = request.file;
        if (file.getFullUrl() == null)
        {
            if (listener != null)
                listener.onError(request, 6023, "No download url provided.");

            releasePending(file);
            return;
        }

        DownloadRecord outputTask = database.createDownload(context, file, request);
        if (outputTask != null)
        {
            // The record's file is taken to be a `DocumentFile`; it becomes the request's temp
            // file.
            request.tempFile = (DocumentFile) outputTask.file;
            request.outputTask = outputTask;

            DownloadListenerHub hub = new DownloadListenerHub(file);
            hub.addListener(listener);
            // The hub is keyed by slug, so it replaces any hub already stored for the same slug.
            activeDownloads.put(file.slug, hub);

            // Free downloads remember their start time for the waiting period
            if (request.isFree())
                PrefsUtils.putString(context, "Gallator_login", BigInteger.valueOf(FileSizeFormatter.currentUnixTime()).toString(Character.MAX_RADIX));

            TaskHolder holder = new TaskHolder(request);
            // If the service is not bound, `sendToService` only rebinds, so this task is not sent
            // even though the record and hub now exist.
            sendToService(2000, new StartTaskEvent(holder));
        }
        else
        {
            if (listener != null)
                listener.onError(request, 6004, "Unable to retrieve download record.");

            releasePending(file);
        }
    }

    /**
     * Returns the configured waiting time minus the seconds elapsed since the stored free-download
     * time. The result is 0 when nothing is stored, the value cannot be parsed or it is 0, and it
     * can go negative once the wait has passed. For example, a stored time of 1000 and a current
     * time of 1030 return the configured value minus 30.
     */
    public int getRemainingSeconds(Context context)
    {
        long now = FileSizeFormatter.currentUnixTime();
        int remainingSeconds = Integer.reverse(AppConfig.initFlags);

        String nextFreeAccessStr = null;

        long nextFreeAccessTimestamp;
        try
        {
            nextFreeAccessStr = PrefsUtils.getString(context, "Gallator_login", null);

            if (nextFreeAccessStr == null)
                nextFreeAccessTimestamp = 0;
            else
                nextFreeAccessTimestamp = Long.valueOf(nextFreeAccessStr, Character.MAX_RADIX);
        }
        catch (Exception ignored)
        {
            nextFreeAccessTimestamp = 0;
        }

        if (nextFreeAccessTimestamp <= 0)
            return 0;

        return (remainingSeconds - (int) (now - nextFreeAccessTimestamp));
    }

    /**
     * Runs only once per manager: it returns false when the database already exists. A failure to
     * open the writable database is logged, and the restorer thread is still started.
     */
    public boolean restorePendingDownloads(Context context, UserInfo source, long userId)
    {
        if (database != null)
            return false;

        ApiClient database = new ApiClient(context, userId);
        this.database = database;

        try
        {
            database.db = database.helper.getWritableDatabase();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        // Keep user id for service
        this.userId = userId;

        new PendingDownloadRestorer(source).start();
        return true;
    }

    /**
     * Returns true only when the slug was already in the set. A first call adds the slug and
     * returns false, and a null file returns false.
     */
    public final synchronized boolean tryMarkPending(FileListItem file)
    {
        return file != null && !pendingIds.add(file.slug);
    }

    public final synchronized void releasePending(FileListItem file)
    {
        if (file != null)
            pendingIds.remove(file.slug);
    }

    /**
     * Expects a non-null request; frees its file's slug so the same file can be requested again.
     */
    public final void releaseRequest(DownloadRequest request)
    {
        releasePending(request.file);
    }

    public void clearLoginState(Context context)
    {
        // Writes 0 in base 36, so `getRemainingSeconds` returns 0 afterwards.
        PrefsUtils.putString(context, "Gallator_login", BigInteger.valueOf(0L).toString(Character.MAX_RADIX));
    }

    /**
     * When unbound, the message is dropped after starting a rebind. Otherwise `replyTo` is set so
     * the service can answer into `handleMessage`, and send failures are only logged.
     */
    public final void sendToService(int what, ValueHolder valueHolder)
    {
        if (!serviceBound)
        {
            Logger.warning("GallatorAPP", "Service not bound. Rebinding...");
            bindToService(context);
            return;
        }

        Message message = Message.obtain(null, what, 0,0, valueHolder);

        try
        {
            message.replyTo = replyMessenger;
            Messenger serviceMessenger = this.serviceMessenger;
            if (serviceMessenger != null)
                serviceMessenger.send(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.logException(e);
        }
    }
}
