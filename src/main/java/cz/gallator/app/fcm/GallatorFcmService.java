package cz.gallator.app.fcm;

import notifications.BigPictureNotificationStyle;
import notifications.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;

import cz.gallator.app.MainActivity;
import cz.gallator.app.R;

import app.log.Logger;

import java.net.URL;
import java.util.Map;

import messaging.PushMessage;
import messaging.PushParams;

import text.StringUtils;

public class GallatorFcmService extends FirebaseMessagingService {

    public int notificationId = 0;

    @Override
    public void c(PushMessage remoteMessage) {
        // The notification part and the data map are built lazily from the raw bundle.
        if (remoteMessage.notification == null && PushParams.hasNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new PushMessage.Content(new PushParams(remoteMessage.bundle), null);
        }
        PushMessage.Content notification = remoteMessage.notification;

        if (remoteMessage.data == null) {
            Bundle extras = remoteMessage.bundle;
            ArrayMap<String, String> collected = new ArrayMap<>();
            for (String key : extras.keySet()) {
                Object rawValue = extras.get(key);
                if (rawValue instanceof String) {
                    String value = (String) rawValue;
                    // Drops transport keys (google., gcm., from, message_type, collapse_key) and
                    // non-string values, leaving only the sender's own data.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        collected.put(key, value);
                    }
                }
            }
            remoteMessage.data = collected;
        }
        Map<String, String> data = remoteMessage.data;

        if (notification != null) {
            try {

                Intent intent = new Intent(this, MainActivity.class);
                Bundle dataBundle = new Bundle();

                if (data != null) {

                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        dataBundle.putString(entry.getKey(), entry.getValue());
                    }
                }

                intent.putExtras(dataBundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with no update flag, so every notification may share one
                // PendingIntent and its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                NotificationBuilder notificationBuilder = new NotificationBuilder(this, getString(R.string.default_notification_channel_id));

                notificationBuilder.setContentTitle(notification.title);
                notificationBuilder.setContentText(notification.body);
                notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                notificationBuilder.contentIntent = pendingIntent;
                notificationBuilder.setTicker(notification.title);

                notificationBuilder.notification.defaults = Notification.DEFAULT_VIBRATE;
                notificationBuilder.notification.icon = R.drawable.notification_icon;


                // Any failure loading the big image is logged and the notification is still shown
                // without it.
                try {
                    String bigImg = data.get("big_img");
                    if (!StringUtils.isEmpty(bigImg)) {
                        URL url = new URL(bigImg);
                        // Downloads the image synchronously on the messaging thread; a slow server
                        // delays the notification.
                        Bitmap image = BitmapFactory.decodeStream(url.openConnection()
                                .getInputStream());

                        BigPictureNotificationStyle bps
                                = new BigPictureNotificationStyle();
                        bps.setPicture(image);
                        bps.summaryText = NotificationBuilder.limitLength(notification.body);
                        bps.summaryTextSet = true;
                        notificationBuilder.setStyle(bps);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Each notification takes a new id so earlier ones are not replaced; the counter
                // starts at 0 per service instance.
                notificationManager.notify(notificationId++, notificationBuilder.build());

            } catch (Exception e) {

                Logger.logException(e);

            }
        }


    }

    @Override
    public void d(String s) {
    }
}
