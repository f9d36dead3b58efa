/*
 * Starts the process-wide application. It publishes the instance statically and points AppConfig
 * and NetworkConfig at their startup values. It runs AppInitializer and registers analytics
 * providers, then builds one of each app manager as a public field for other code to reach. On
 * Android 8.0 and later it also registers three notification channels of different importance.
 */
package cz.gallator.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.biometric.AppLock;

import app.account.AccountStore;

import analytics.Analytics;

import api.ContextApi;

import app.banner.BannerManager;

import callbacks.IntentRouter;

import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import app.log.Logger;

import app.messages.MessagesCache;

import network.NetworkConfig;

import permissions.PermissionManager;

import providers.ConfiguredAnalyticsProvider;
import providers.LocalAnalyticsProvider;

import push.PushManager;

import tracking.AnalyticsListener;

import app.session.AppConfig;
import app.session.SessionManager;

import startup.AppInitializer;

import app.ui.DeviceIdProvider;

import update.DefaultAppUpdateHandler;

import java.util.Objects;

public class GallatorApplication extends Application {
    /**
     * Assigned at the very start of onCreate, so code that runs during startup can already reach
     * the application through it.
     */
    public static GallatorApplication instance;

    public SessionManager appManager;
    public LoginSessionManager loginManager;
    public AccountStore trackingManager;
    public AppLock lockManager;
    public IntentRouter deepLinkHandler;
    public PushManager pushManager;
    public ContextApi settingsManager;
    public MessagesCache configLoader;
    public PermissionManager consentManager;
    public DownloadManager2 downloadManager;
    public BannerManager adConfig;
    public DefaultAppUpdateHandler eventTracker;
    public AutoUploadProvider autoUploader;

    /**
     * Returns null for a null context; otherwise it casts the application context, which throws
     * ClassCastException if that context is not this class.
     */
    public static GallatorApplication getApp(Context ctx) {
        return ctx == null ? null : (GallatorApplication) ctx.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so the instance is visible to anything the framework or
        // initializers call during startup.
        instance = this;
        super.onCreate();

        final String cdnUrl = AppConfig.apiServerUrl;
        // AppConfig.apiServerUrl is overwritten with the value from DeviceIdProvider.getDeviceId,
        // and the user agent is then derived from AppConfig.
        AppConfig.apiServerUrl = DeviceIdProvider.getDeviceId(this);
        NetworkConfig.userAgent = AppConfig.getUserAgent();
        // Runs before the analytics setup and before any of the managers below are constructed.
        AppInitializer.init(this);
        final Analytics analytics = Analytics.getInstance();
        Objects.requireNonNull(analytics);
        // An exception from either of the first two providers is logged, and any provider not yet
        // added is skipped.
        try {
            analytics.addProvider(new LocalAnalyticsProvider(this));
            analytics.addProvider(new ConfiguredAnalyticsProvider(this, AppConfig.apiKey));
            // loaded by name, failures are ignored
            try {
                // The class is looked up by name at run time; if it is missing or cannot be
                // instantiated, the nested catch drops the error and startup goes on without that
                // provider.
                final Class clazz = Class.forName("cz.gallator.app.analytics.v2.HuaweiAnalyticsProvider");
                analytics.addProvider((AnalyticsListener) clazz.newInstance());
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Each manager is created once per process, after analytics is configured, and stored on
        // this instance for the rest of the app to share.
        eventTracker = new DefaultAppUpdateHandler(this);
        appManager = new SessionManager();
        adConfig = new BannerManager();
        loginManager = new LoginSessionManager();
        downloadManager = new DownloadManager2(this);
        trackingManager = new AccountStore();
        lockManager = new AppLock(this);
        deepLinkHandler = new IntentRouter();
        pushManager = new PushManager(this);
        settingsManager = new ContextApi(this);
        configLoader = new MessagesCache();
        consentManager = new PermissionManager();
        autoUploader = new AutoUploadProvider(this);

        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The default channel takes its id from resources, while the high and min channels
                // below use fixed ids. Re-creating a channel that already exists does not reset
                // the importance the user has set.
                NotificationChannel channel = new NotificationChannel(this.getString(R.string.default_notification_channel_id), this.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                NotificationChannel highChannel = new NotificationChannel("Gallator_notification_channel_high", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(highChannel);
                // The min-importance channel is told apart in the system settings by the " low"
                // suffix on the app name.
                NotificationChannel lowChannel = new NotificationChannel("Gallator_notification_channel_low", this.getString(R.string.app_name) + " low", NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(lowChannel);
            }
        }
    }
}
