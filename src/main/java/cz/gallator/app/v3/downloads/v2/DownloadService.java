/*
 * Background service that runs download workers and reports their state to one bound client.
 * Clients send Messages carrying ValueHolder events to the Messenger that onBind returns.
 * IncomingHandler routes them by code to startTask, cancelTask, abortTask, retryTask or
 * cancelAllTasks. Each DownloadWorker runs on a six-thread pool and is tracked in activeTasks. As
 * the workers' listener, the service turns each callback into a reply Message and rebuilds the
 * foreground notification from that map. A timer polls the remaining free-download time every 700
 * ms and shows or dismisses a separate notification.
 */
package cz.gallator.app.v3.downloads.v2;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import analytics.Analytics;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;

import app.data.ApiClient;

import download.DownloadWorker;

import events.CancelTaskEvent;
import events.FreeTimeEvent;
import events.RemoveTaskEvent;
import events.RetryTaskEvent;
import events.StartTaskEvent;
import events.TaskHolder;
import events.TaskSnapshot;
import events.TaskStateWrapper;

import app.ui.FileSizeFormatter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.log.Logger;

import app.api.model.FileListItem;
import app.api.model.UserInfo;

import services.BaseService;

import app.session.AppConfig;

import app.state.DownloadListener;
import app.state.MediaScanListener;
import app.state.ValueHolder;

import app.storage.DocumentFiles;

import text.StringUtils;

import tracking.AnalyticsListener;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class DownloadService extends BaseService implements DownloadListener {

	public static final int NO_USER_ID = 0;

	// Wall-clock time of the last progress notification; zero means none has happened yet, so the
	// first progress event always updates.
	public long lastProgressTime = 0;

	// freeLimitNotified records whether notification 103 is showing. waitingForFreeTime starts
	// true, so the first tick with no remaining time still sends code 2014 once.
	public boolean freeLimitNotified = false;
	public boolean waitingForFreeTime = true;

	public DownloadManager2 downloadManager;
	public Messenger messenger;

	public Timer timer;
	public IncomingHandler handler;
	public NotificationCompat.Builder foregroundBuilder;
	public NotificationCompat.Builder freeLimitBuilder;

	// persist data so we can determine active download count
	public final Map<String, DownloadWorker> activeTasks = Collections
			.synchronizedMap(new LinkedHashMap<String, DownloadWorker>());
	// Workers and removeDownload jobs share this pool, so at most six run at once and later
	// submissions wait in the queue.
	public final ExecutorService executor = Executors.newFixedThreadPool(6);

	public class IncomingHandler extends Handler {

		/**
		 * Holds the last replyTo seen on any message; all outgoing updates go only to this one
		 * messenger.
		 */
		public Messenger clientMessenger;

		/**
		 * The parent is not stored; the handler reaches the service through DownloadService.this.
		 */
		public IncomingHandler(Service parent) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				Logger.error("GallatorAPP", "Received invalid handler message");
				return;
			}

			try {
				// A message without replyTo keeps the client registered earlier.
				if (msg.replyTo != null) {
					clientMessenger = msg.replyTo;
				}

				// If obj is not a ValueHolder the cast throws, the catch below swallows it and the
				// message is dropped.
				ValueHolder request = (ValueHolder) msg.obj;

				// Codes 2000, 2010, 2011 and 2012 need a payload of the matching event type, and a
				// wrong type is ignored without notice; 2009 needs no payload.
				switch (msg.what) {
					case 2000: {
						if (request instanceof StartTaskEvent) {
							startTask(DownloadService.this, (StartTaskEvent) request);
						}

						break;
					}
					case 2010: {
						if (request instanceof RemoveTaskEvent) {
							cancelTask(DownloadService.this, (RemoveTaskEvent) request);
						}

						break;
					}
					case 2011: {
						if (request instanceof CancelTaskEvent) {
							abortTask(DownloadService.this, (CancelTaskEvent) request);
						}

						break;
					}
					case 2012: {
						if (request instanceof RetryTaskEvent) {
							retryTask(DownloadService.this, (RetryTaskEvent) request);
						}

						break;
					}
					case 2009: {
						cancelAllTasks(DownloadService.this);

						break;
					}
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The manager, handler and messenger are created here because onBind hands out this
		// messenger and uses the manager.
		downloadManager = new DownloadManager2(this);
		handler = new IncomingHandler(this);
		messenger = new Messenger(handler);

		/*
		 * Instantiate all notifications so we can reuse the same instance to
		 * update our notifications.
		 */

		foregroundBuilder = new NotificationCompat.Builder(this, "Gallator_notification_channel_low");
		freeLimitBuilder = new NotificationCompat.Builder(this, "Gallator_notification_channel_low");

		Intent freeLimitIntent = new Intent(this, DownloadNotificationActivity.class);
		freeLimitIntent.setAction(Intent.ACTION_MAIN);
		freeLimitIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent onFreeLimitTap = PendingIntent.getActivity(this, 0, freeLimitIntent,
				PendingIntent.FLAG_IMMUTABLE);
		freeLimitBuilder.setContentIntent(onFreeLimitTap);

		/*
		 * Create the task which will check for free slow download timeout
		 * events. When the notification is canceled by the user, we no longer
		 * get any feedback if the timeout was reached or not.
		 */

		timer = new Timer();
		// The poll runs on the Timer's own thread at minimum priority, first at once and then
		// every 700 ms until onDestroy cancels it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

				DownloadService self = DownloadService.this;
				DownloadManager2 manager = self.downloadManager;
				if (manager != null) {
					/* Check if download limit has been exceeded. */
					int lastActive = manager.getRemainingSeconds(self);
					// A positive remaining time is formatted by formatTime and sent to the client
					// with code 2013 on every tick while it lasts.
					if (lastActive > 0) {
						waitingForFreeTime = true;

						String formattedMessage = FileSizeFormatter.formatDuration(lastActive);
						final String apiServer = AppConfig.apiServerUrl;

						/* When creating new notification, update its arguments. */
						if (PrefsUtils.getBoolean(self, "GallatorNotificationOnFreeDownloadsExceededKey", true)) {
							final String title = self.getString(R.string.app_name);
							final String text = String.format(self.getString(R.string.remaining_slow_download_time),
									formattedMessage);

							// title, text and icon
							freeLimitBuilder.setContentTitle(title);
							freeLimitBuilder.setTicker(title);
							freeLimitBuilder.setContentText(text);
							freeLimitBuilder.setSmallIcon(R.drawable.notification_icon);
							freeLimitBuilder.setOnlyAlertOnce(true);
							freeLimitBuilder.setOngoing(true);
							// The same id, 103, is used on every tick, so the notification is
							// updated in place rather than stacked.
							notificationManager.notify(103, freeLimitBuilder.build());

							freeLimitNotified = true;
						} else if (freeLimitNotified) {
							// With the preference turned off, an earlier notification is removed
							// once; resetting the flag makes later ticks skip this branch.
							self.dismissFreeTimeNotification();
							freeLimitNotified = false;
						}

						self.sendToClient(2013, new FreeTimeEvent(formattedMessage));
					} else if (waitingForFreeTime) {
						self.sendToClient(2014, null);

						waitingForFreeTime = false;

						self.dismissFreeTimeNotification();
					}
				}
			}
		}, 0, 700);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null && downloadManager != null) {
			// A missing user_id extra gives -1, which is passed to bindUser unchanged.
			long userId = intent.getLongExtra("user_id", -1);
			downloadManager.restorePendingDownloads(this, null, userId);
		}
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the command
		// intent itself is ignored.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer is stopped first so that no poll runs while the manager is torn down below.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		executor.shutdown();

		DownloadManager2 manager = downloadManager;
		if (manager != null) {
			// The caches, the database and the user id are cleared, and nulling downloadManager
			// makes getApiClient return null from then on.
			manager.pendingIds.clear();
			manager.activeDownloads.clear();
			manager.listeners.clear();

			ApiClient database = manager.database;
			if (database != null) {
				try {
					database.helper.close();
					database.db = null;
				} catch (Exception e) {
					Logger.exception(e);
				}
				manager.database = null;
			}

			manager.userId = -1L;
			downloadManager = null;
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Removing the app's task would leave the free-time notification stale, so it is cleared
		// here.
		dismissFreeTimeNotification();
	}

	public static void startTask(DownloadService self, StartTaskEvent event) {
		TaskHolder taskHolder = event.value;
		// A null holder ends the call; item itself is not checked, and its file's slug becomes the
		// map key.
		if (taskHolder == null) {
			return;
		}

		final DownloadRequest item = taskHolder.value;

		/*
		 * The user can try to start download while changing accounts, this
		 * could later cause problems because the worker and database
		 * interactions would use different user request.source.
		 */

		final UserInfo source = item.source;
		final DownloadManager2 manager = self.downloadManager;
		// Workers run only for the user the manager is bound to; a null source, a missing manager
		// or a different id is logged and the start is skipped.
		final boolean sameUser = source != null
				&& manager != null
				&& source.userId == manager.userId;
		if (!sameUser) {
			Logger.error("GallatorAPP", "Failed to enforce user, id's don't match. Ignoring following function call.");
		}

		if (sameUser) {
			final FileListItem listItem = item.file;
			DownloadWorker worker = new DownloadWorker(self, item);
			worker.listener = self;

			// The map is keyed by file slug; a second start with the same slug replaces the
			// earlier map entry. The worker is put in before it is submitted, so a very fast
			// callback finds its entry.
			self.activeTasks.put(listItem.slug, worker);

			// The future is kept on the worker so that abortTask can cancel it with interruption
			// later.
			Future future = self.executor.submit(worker);
			if (future != null) {
				worker.future = future;
			}
		}
	}

	public static void cancelTask(DownloadService self, RemoveTaskEvent event) {
		if (event == null) {
			return;
		}

		final FileListItem item = event.value;
		final String slug = item.slug;

		// A tracked worker is cancelled and its download removed. With no worker, the database
		// state for the slug is set to 6011 and the item is removed directly. Both paths pass
		// retry false, so no database reset happens.
		DownloadWorker worker = self.activeTasks.get(slug);
		if (worker != null) {
			worker.cancel();

			DownloadRequest request = worker.request;
			if (request != null) {
				self.removeDownload(request.file, false);
			}
		} else {
			ApiClient database = self.getApiClient();
			if (database != null) {
				database.setState(slug, 6011);
			}
			self.removeDownload(item, false);
		}
	}

	public static void cancelAllTasks(DownloadService self) {
		// Every tracked worker is cancelled and its download removed without a reset, then the whole
		// map is emptied at once.
		if (self.activeTasks.size() > 0) {
			Map<String, DownloadWorker> tasks;
			synchronized (self.activeTasks) {
				tasks = new LinkedHashMap<>(self.activeTasks);
			}
			for (Map.Entry<String, DownloadWorker> entry : tasks.entrySet()) {
				DownloadWorker worker = entry.getValue();
				if (worker != null) {
					worker.cancel();

					DownloadRequest request = worker.request;
					if (request != null) {
						self.removeDownload(request.file, false);
					}
				}
			}

			self.activeTasks.clear();
		}
	}

	private static void abortTask(DownloadService self, CancelTaskEvent request) {
		ValueHolder event = request;
		if (event == null) {
			return;
		}

		DownloadWorker worker = self.activeTasks.get(((FileListItem) event.value).slug);
		// State 6014 is set only once, so a repeated cancel event for a worker already in 6014
		// does nothing; cancel(true) interrupts the worker's thread if it is running.
		if (worker != null && worker.state != 6014) {
			worker.updateState(6014);
			Future future = worker.future;
			if (future != null) {
				future.cancel(true);
			}
		}
	}

	private static void retryTask(DownloadService self, RetryTaskEvent request) {
		ValueHolder event = request;
		if (event == null) {
			return;
		}

		final FileListItem item = (FileListItem) event.value;

		// Any worker tracked for the slug is cancelled before the item is removed with retry
		// true, which resets its stored state.
		DownloadWorker worker = self.activeTasks.get(item.slug);
		if (worker != null) {
			worker.cancel();
		}
		self.removeDownload(item, true);
	}

	public final void removeDownload(FileListItem item, boolean retry) {
		if (item == null) {
			return;
		}

		// onRemoved is run with a fresh request for the item, which sends code 2006 to the client
		// and rebuilds the notification before the job is queued.
		final DocumentFile file = DocumentFiles.fromUri(this, item.getUri(this));
		onRemoved(new DownloadRequest(item));

		if (retry) {
			ApiClient database = getApiClient();

			// reset current download db state
			boolean done = false;
			// The reset tries the id first and falls back to the slug when the id is empty or
			// reset returns false; an item with an empty id goes straight to reset(slug).
			if (!StringUtils.isEmpty(item.id)) {
				done = database.reset(item.id);
			}

			// try slug if id is missing or fails
			if (!done) {
				database.reset(item.slug);
			}
		}

		executor.execute(() -> {
			if (file != null) {
				file.delete();
			}
		});
	}

	public ApiClient getApiClient() {
		DownloadManager2 manager = downloadManager;
		return manager == null ? null : manager.database;
	}

	@Override
	public void onQueued(DownloadRequest download) {
		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2001, new TaskStateWrapper(snapshot));
	}

	@Override
	public void onRunning(DownloadRequest download) {
		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2002, new TaskStateWrapper(snapshot));
		updateNotification();
	}

	@Override
	public void onCancelled(DownloadRequest download) {
		/*
		 * Reset login state after new download was added to prevent problems
		 * when automatically downloading more files.
		 */

		if (download.isFree()) {
			DownloadManager2 manager = downloadManager;
			if (manager != null) {
				manager.clearLoginState(this);
			}
		}

		// Free downloads clear the manager's login state first. The entry is then removed, the
		// client gets code 2005, the notification is rebuilt and the temp file is deleted.
		activeTasks.remove(download.downloadId);

		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2005, new TaskStateWrapper(snapshot));
		updateNotification();

		download.deleteTempFile();
	}

	@Override
	public void onRemoved(DownloadRequest download) {
		activeTasks.remove(download.downloadId);

		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2006, new TaskStateWrapper(snapshot));
		updateNotification();
	}

	@Override
	public void onProgress(DownloadRequest download, float speed, long progress, long max) {
		TaskSnapshot snapshot = new TaskSnapshot(download);
		snapshot.speed = speed;
		snapshot.progress = progress;
		snapshot.max = max;
		sendToClient(2003, new TaskStateWrapper(snapshot));

		// Do not update these notifications too often.
		final long now = System.currentTimeMillis();
		// Throttle: within 500 ms of the last update only the client message is sent. For example,
		// events at 300 and 600 ms after an update refresh the notification only at 600.
		if (lastProgressTime != 0 && now - lastProgressTime <= 500) {
			return;
		}

		// -1 means no tracked worker is in state 6009, and in that case the notification is left
		// untouched.
		int totalProgress = -1;
		int totalActive = 0;

		// Collect all progress percentages so we can get average progress over all downloads.
		synchronized (activeTasks) {
			for (Map.Entry<String, DownloadWorker> entry : activeTasks.entrySet()) {
				DownloadWorker worker = entry.getValue();
				if (worker != null && worker.state == 6009) {
					// The first counted worker lifts the total from -1 to 0, so the sum starts clean.
					if (totalActive == 0) {
						totalProgress = 0;
					}
					totalActive++;
					float progressFraction = (float) worker.bytesDone / (float) worker.totalSize;
					// Each worker adds its whole percent after truncation: 25% and 74.9% add up to 99,
					// and dividing by 2 gives 49.
					totalProgress += (int) (progressFraction * 100);
				}
			}
		}
		if (totalActive > 0) {
			totalProgress /= totalActive;
		}

		if (totalProgress >= 0) {
			foregroundBuilder.setProgress(100, totalProgress, false);
			foregroundBuilder.setContentInfo(totalProgress + "%");
			notificationManager.notify(101, foregroundBuilder.build());
		}

		// The time is taken after the notify, so the 500 ms window starts from the actual update.
		lastProgressTime = System.currentTimeMillis();
	}

	@Override
	public void onPaused(DownloadRequest download) {
		// Pause follows the same path as the other end states: clear the free login, remove the
		// entry, send code 2004 and rebuild the notification.
		if (download.isFree()) {
			DownloadManager2 manager = downloadManager;
			if (manager != null) {
				manager.clearLoginState(this);
			}
		}
		activeTasks.remove(download.downloadId);

		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2004, new TaskStateWrapper(snapshot));
		updateNotification();
	}

	@Override
	public void onCompleted(DownloadRequest download) {
		// The entry is removed and code 2007 is sent before the temp file is handed to the media
		// scanner and the completion notification is built.
		activeTasks.remove(download.downloadId);

		TaskSnapshot snapshot = new TaskSnapshot(download);
		sendToClient(2007, new TaskStateWrapper(snapshot));
		updateNotification();

		DocumentFile file = download.tempFile;
		if (file != null) {
			try {
				boolean inDownloadsDirectory = file.exists();
				if (inDownloadsDirectory) {
					MediaScannerConnection.scanFile(this, new String[]{file.getUri().getPath()}, null,
							MediaScanListener.INSTANCE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The channel depends on the sound preference, which defaults to true and then selects the
		// high channel; id 102 keeps this notification apart from 101 and 103.
		if (AppConfig.isDownloadNotificationEnabled(this)) {
			final String title = getString(R.string.file_downloaded);

			Intent intent = new Intent(this, DownloadNotificationActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent onTap = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			final boolean isPlaySound = PrefsUtils.getBoolean(this, "GallatorNotificationSoundOnFileDownloaded", true);
			final String channelId = isPlaySound
					? "Gallator_notification_channel_high"
					: "Gallator_notification_channel_low";

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

			// title, text and icon
			builder.setContentTitle(getString(R.string.app_name));
			builder.setContentText(title);
			builder.setSmallIcon(R.drawable.notification_icon);
			// notification category
			builder.setCategory("service");

			// tap action
			builder.setContentIntent(onTap);

			// alert once off and auto cancel
			builder.setOnlyAlertOnce(false);
			builder.setAutoCancel(true);

			notificationManager.notify(102, builder.build());
		}

		final String key = "Gallator_downloadedFileCount";
		synchronized (DownloadService.class) {
			final int downloadedFileCount = (int) PrefsUtils.getFloat(this, key, 0.0F) + 1;
			PrefsUtils.putInt(this, key, downloadedFileCount);
		}
	}

	@Override
	public void onError(DownloadRequest download, int errorType, String message) {
		/*
		 * Reset login state after new download was added to prevent problems when
		 * automatically downloading more files.
		 */

		if (download.isFree()) {
			DownloadManager2 manager = downloadManager;
			if (manager != null) {
				manager.clearLoginState(this);
			}
		}

		// Mirrors onCancelled, but the snapshot also carries the error code and message, is sent as
		// 2008, and an "error_occurred" analytics event records the code.
		activeTasks.remove(download.downloadId);

		TaskSnapshot snapshot = new TaskSnapshot(download);
		snapshot.errorCode = errorType;
		snapshot.errorMessage = message;
		sendToClient(2008, new TaskStateWrapper(snapshot));
		updateNotification();

		download.deleteTempFile();

		Analytics analytics = Analytics.getInstance();
		AnalyticsListener.EventParams params = new AnalyticsListener.EventParams();
		params.put("error_code", String.valueOf(errorType));
		params.put("error_type", "download");
		analytics.logEvent(this, "error_occurred", params);
	}

	public final void sendToClient(int what, ValueHolder value) {
		// With no registered client the update is dropped; a RemoteException from a dead client is
		// printed and the update is lost.
		final Messenger clientHandler = handler.clientMessenger;
		if (clientHandler != null) {
			try {
				Message message = Message.obtain(null, what, 0, 0, value);
				clientHandler.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public final void updateNotification() {
		final int count = activeTasks.size();
		// When nothing is tracked, foreground state ends and its notification is removed.
		if (count < 1) {
			onStopped();
			stopForeground(true);
			return;
		}

		String fileName = null;
		int activeCount = 0;
		synchronized (activeTasks) {
			for (Map.Entry<String, DownloadWorker> entry : activeTasks.entrySet()) {
				DownloadWorker worker = entry.getValue();
				// Only workers in state 6008 or 6009 are counted, and the first of them that has a
				// file supplies the name shown.
				if (worker != null && (worker.state == 6009 || worker.state == 6008)) {
					if (fileName == null) {
						DownloadRequest request = worker.request;
						if (request != null) {
							FileListItem item = request.file;
							if (item != null) {
								fileName = item.name;
							}
						}
					}
					activeCount++;
				}
			}
		}
		// When no tracked worker is in one of those states, foreground state also ends, even
		// though the map is not empty.
		if (fileName == null) {
			onStopped();
			stopForeground(true);
			return;
		}

		final String firstDownloadText = getString(R.string.downloading_file);
		String text = firstDownloadText + "\n" + fileName;
		// The condition and the suffix both use activeCount. For example, three
		// tracked workers with two counted append space_and_space, then 1, then and_more_files.
		if (activeCount > 1) {
			text = new StringBuilder(text)
					.append(getString(R.string.space_and_space))
					.append(activeCount - 1)
					.append(getString(R.string.and_more_files))
					.toString();
		}

		Intent intent = new Intent(this, DownloadNotificationActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent onTap = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		String title = getString(R.string.app_name);
		// The shared foregroundBuilder is reused, so onProgress, which notifies id 101 from the
		// same builder, keeps the text set here.
		NotificationCompat.Builder builder = foregroundBuilder;

		// title, text and icon
		builder.setContentTitle(title);
		builder.setTicker(title);
		builder.setContentText(text);
		builder.setSmallIcon(R.drawable.notification_icon);

		// tap action
		builder.setContentIntent(onTap);

		// indeterminate progress and alert once
		builder.setProgress(0, 0, true);
		builder.setOnlyAlertOnce(true);

		// text
		builder.setContentInfo("");

		// add expanded layout
		NotificationCompat.BigTextStyle expanded = new NotificationCompat.BigTextStyle();
		expanded.bigText(text);
		builder.setStyle(expanded);

		// Uses id 101, the same id that onProgress notifies, so progress updates replace this
		// notification instead of adding another.
		startForeground(101, foregroundBuilder.build());
		onStarted();
	}

	public int getActiveCount() {
		// Counts every tracked worker, whatever its state.
		return activeTasks.size();
	}

	public void dismissFreeTimeNotification() {
		// Cancels notification 103 and resets the flag so that the timer can show it again.
		notificationManager.cancel(103);
		freeLimitNotified = false;
	}
}
