package services;

import android.app.NotificationManager;
import android.app.Service;

/**
 * Base of the app's services: gives them the notification manager and keeps track of whether the
 * service is in the foreground, so that it leaves it when destroyed.
 */
public abstract class BaseService extends Service {
    public NotificationManager notificationManager;
    public boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /** Called after startForeground. */
    public void onStarted() {
        foreground = true;
    }

    /** Called when the service leaves the foreground. */
    public void onStopped() {
        foreground = false;
    }

    @Override
    public void onDestroy() {
        if (foreground) {
            stopForeground(true);
            onStopped();
        }
        super.onDestroy();
    }
}
