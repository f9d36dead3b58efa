/*
 * A bound service that runs file uploads in the background and keeps a foreground notification for
 * them. Clients bind to get a Messenger whose handler runs on a dedicated background thread.
 * Message 1000 queues an UploadItem as a BatchUploadTask, keyed by session id, on a three-thread
 * pool. Message 1005 cancels and drops every task. uploadTasks is the state shared by the handler
 * thread and the tasks, and the changes made here are followed by updateNotification.
 */
package cz.gallator.app.v3.upload.service;

import androidx.core.app.NotificationCompat;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.UploadNotificationActivity;

import app.log.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import services.BaseService;

import app.upload2.BatchUploadTask;
import app.upload2.UploadItem;
import app.upload2.UploadListener;
import app.upload2.UploadTask;

import app.upload.transfer.TransferMessage;

public class UploadService extends BaseService {

	/**
	 * Receives client messages on its own HandlerThread, so enqueueing and cancelling do not run
	 * on the main thread.
	 */
	public class MessageHandler implements Handler.Callback {

		/**
		 * Latest sender that supplied replyTo. replyToClient sends only to this one, while
		 * clientMessengers collects every sender seen.
		 */
		public Messenger clientMessenger;
		public final Set<Messenger> clientMessengers = new LinkedHashSet<>();
		public final Messenger serviceMessenger;
		private final HandlerThread handlerThread;

		public MessageHandler() {
			final HandlerThread thread = new HandlerThread("UploadService Handler Thread", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			handlerThread = thread;

			final Handler handler = new Handler(thread.getLooper(), this);
			serviceMessenger = new Messenger(handler);
		}

		@Override
		public boolean handleMessage(final Message message) {
			try {
				if (message.replyTo != null) {
					clientMessenger = message.replyTo;
					clientMessengers.add(message.replyTo);
				}
				// The cast runs before the switch, so a non-TransferMessage obj throws even for
				// codes the switch ignores, and the catch logs it.
				TransferMessage transferMessage = (TransferMessage) message.obj;
				switch (message.what) {
					// enqueue an upload
					case 1000:
						enqueueUpload(UploadService.this, transferMessage);
						break;
					// cancel all running uploads
					case 1005:
						// With no tasks, nothing is cancelled and the notification is left as it
						// is.
						if (UploadService.this.uploadTasks.size() >= 1 ) {
							for ( Map.Entry<String, UploadTask> entry : UploadService.this.uploadTasks.entrySet() ) {
								UploadTask uploadTask = entry.getValue();
								if ( uploadTask != null ) {
									uploadTask.cancel();
								}
							}
							// Clearing after cancelling means updateNotification sees zero tasks
							// and leaves foreground.
							UploadService.this.uploadTasks.clear();
							UploadService.this.updateNotification();
						}
						break;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				Logger.logException(e);
			}
			// Returning true marks the message as handled, so the Handler does no further
			// processing of it.
			return true;
		}

	}

	/**
	 * Holds the Messenger's binder alongside the owning service instance.
	 */
	public class ProxyBinder extends Binder {
		public final IBinder wrappedBinder;
		public final UploadService owner = UploadService.this;

		public ProxyBinder(IBinder wrapped) {
			wrappedBinder = wrapped;
		}
	}

	/**
	 * Insertion-ordered and synchronized, so the first entry is the oldest task still present,
	 * which updateNotification shows.
	 */
	public final Map<String, UploadTask> uploadTasks = Collections.synchronizedMap(new LinkedHashMap<>());
 	public long timestamp = 0L;

	public MessageHandler messageHandler;
	public NotificationCompat.Builder notificationBuilder; //tag Gallator_notification_channel_low

	/**
	 * At most three uploads run at once; further tasks wait in the pool's queue.
	 */
	public final ExecutorService uploadExecutor = Executors.newFixedThreadPool(3);
	public static final int DEFAULT_FLAGS = 0;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A payload that is not an UploadItem is dropped with a warning, and an existing session id is
	 * not queued again. Otherwise the task gets its listener before it is stored and submitted,
	 * and its Future is kept on the task.
	 */
	public static void enqueueUpload(UploadService service, TransferMessage transferMessage) {
		String errorMessage = null;
		if (!(transferMessage.payload instanceof UploadItem)) {
			errorMessage = "Invalid payload passed to upload request";
		}
		if ( errorMessage != null  ) {
			Logger.logWarning("GallatorAPP", errorMessage);
			return;
		}
		UploadItem uploadItem = (UploadItem) transferMessage.payload;
		if ( !service.uploadTasks.containsKey( uploadItem.sessionId ) ) {
			final UploadTask uploadTask = new BatchUploadTask(service, (UploadItem) transferMessage.payload);
			final UploadListener uploadListener = new UploadListener(service, uploadTask);
			uploadTask.listener = uploadListener;

			service.uploadTasks.put(uploadItem.sessionId, uploadTask);
			// The task is in the map before submission, so the map already holds it when it starts
			// running.
			uploadTask.future = service.uploadExecutor.submit(uploadTask);
			service.updateNotification();

		} else {
			Logger.logWarning("GallatorAPP", "Ignoring enqueue upload request for: " + uploadItem.sessionId + ", because of existing thread.");
		}
	}

	/**
	 * Throws IllegalStateException if no client has yet sent a message with replyTo. A
	 * RemoteException from the client is only printed.
	 */
	public final void replyToClient( final int responseAction, final TransferMessage transferMessage) {
		final Messenger clientMessenger = this.messageHandler.clientMessenger;
		if ( clientMessenger == null ) {
			throw new IllegalStateException("Unable to reply to null clientMessenger");
		}

		try {
			final Message message = Message.obtain(null, responseAction, 0, 0, transferMessage);
			clientMessenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With zero tasks, or a first task without an item, the service leaves foreground and drops
	 * the notification. Otherwise the text names the first file, and for n tasks appends n - 1.
	 * With 3 tasks it reads the first file name, the separator string, 2 and the more-files
	 * string.
	 */
	public final void updateNotification() {
		final int taskCount = uploadTasks.size();
		if ( taskCount < 1 ) {
			onStopped();
			stopForeground(true);
			return;
		}
		final Set<Map.Entry<String, UploadTask>> entrySet = uploadTasks.entrySet();
		final Map.Entry<String, UploadTask> next = entrySet.iterator().next();
		final UploadTask uploadTask = next != null ? next.getValue() : null;
		UploadItem topUploadItem = uploadTask != null ? uploadTask.item : null;
		if ( topUploadItem == null ) {
			onStopped();
			stopForeground(true);
			return;
		}
		String notificationText = getString(R.string.uploading_file) + "\n" + topUploadItem.fileName;
		if ( taskCount > 1 ) {
			notificationText = new StringBuilder()
			   .append( notificationText )
			   .append( getString( R.string.space_and_space ) )
			   .append( (taskCount -1) )
			   .append( getString( R.string.and_more_files ))
			   .toString();
		}
		final String notificationTitle = getString(R.string.app_name);

		// Create an explicit intent for an Activity in your app
		final Intent intent = new Intent(this, UploadNotificationActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PendingIntent pendingIntent = android.app.PendingIntent.getActivity(this, 0, intent, 33554432);

		notificationBuilder.setContentTitle(notificationTitle);
		notificationBuilder.setTicker(notificationTitle);
		notificationBuilder.setContentText(notificationText);
		notificationBuilder.setSmallIcon(R.drawable.notification_icon);
		notificationBuilder.setContentIntent(pendingIntent);
		// indeterminate progress
		notificationBuilder.setProgress(0, 0, true);
		// only alert once, ongoing
		notificationBuilder.setOnlyAlertOnce(true);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentInfo("");
		final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
		notificationStyle.bigText(notificationText);
		notificationBuilder.setStyle(notificationStyle);

		// Every call reuses id 102, so the single notification is updated rather than duplicated.
		startForeground(102, notificationBuilder.build());
		onStarted();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new ProxyBinder, but all of them wrap the one Messenger created in
		// onCreate.
		return new ProxyBinder(messageHandler.serviceMessenger.getBinder());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler thread starts here, so messages can be handled as soon as the first client
		// binds.
		messageHandler = new MessageHandler();
		notificationBuilder = new NotificationCompat.Builder(this, "Gallator_notification_channel_low");
	}

	@Override
	public void onDestroy() {
		if ( messageHandler != null ) {
			// quitSafely lets messages already due finish before the thread stops.
			messageHandler.handlerThread.quitSafely();
		}
		// shutdown lets running and queued uploads complete but accepts no new ones.
		uploadExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is not used.
		return START_STICKY;
	}

}
