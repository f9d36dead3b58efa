/*
 * Turns each incoming Firebase message that carries a notification payload into a local
 * notification. Tapping it opens MainActivity with the message's data entries as string extras. If
 * the data has a "big_img" URL, the image is downloaded on the current thread and shown in big
 * picture style, and any failure there only drops the picture. Each notification uses the current
 * notificationId as both the PendingIntent request code and the notification id, then the counter
 * goes up. Data-only messages, without a notification part, post nothing.
 */
package cz.gallator.app.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.gallator.app.MainActivity;
import cz.gallator.app.R;

import app.log.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import text.StringUtils;

public class GallatorFcmService extends FirebaseMessagingService {

    /**
     * Starts at 0 for each service object and goes up by one per posted notification.
     */
    public int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The sender's own data, without the transport keys (google., gcm., from, message_type, collapse_key).
        Map<String, String> data = remoteMessage.getData();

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
                // If MainActivity is already in the task, the activities above it are cleared and
                // it receives the new extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The notification's id as the request code, so each notification keeps its own
                // PendingIntent and extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));

                notificationBuilder.setContentTitle(notification.getTitle());
                notificationBuilder.setContentText(notification.getBody());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setTicker(notification.getTitle());

                // Only the default vibration is requested, with no default sound or lights.
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);


                try {
                    // If data is null, this line throws, and the catch below just leaves the
                    // notification without a picture.
                    String bigImg = data.get("big_img");
                    if (!StringUtils.isEmpty(bigImg)) {
                        URL url = new URL(bigImg);
                        Bitmap image;
                        // Blocking network read; try-with-resources closes the stream even when
                        // decoding fails.
                        try (InputStream in = url.openConnection().getInputStream()) {
                            image = BitmapFactory.decodeStream(in);
                        }

                        NotificationCompat.BigPictureStyle bps
                                = new NotificationCompat.BigPictureStyle();
                        bps.bigPicture(image);
                        bps.setSummaryText(notification.getBody());
                        notificationBuilder.setStyle(bps);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Post-increment: the first message posts id 0, matching request code 0, and
                // leaves the counter at 1 for the next message.
                notificationManager.notify(notificationId++, notificationBuilder.build());

            } catch (Exception e) {

                Logger.logException(e);

            }
        }


    }

    /**
     * Token refresh is ignored.
     */
    @Override
    public void onNewToken(String s) {
    }
}
