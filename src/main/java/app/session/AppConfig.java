package app.session;

import android.content.Context;
import android.os.Build;

import cz.gallator.app.utils.prefs.PrefsUtils;

import devsettings.ServerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide configuration: the servers the app talks to (the production preset of ServerConfig
 * unless the dev settings point elsewhere), the API entry points under the API server URL and the
 * user agent.
 */
public class AppConfig {
    public static final String TAG = "GallatorAPP";
    public static final String NAME = "Gallator";
    public static final String KEY = "Gallator";
    public static String apiKey = "Gallator";
    public static String apiServerUrl;
    /** The free download delay, kept bit-reversed as ServerConfig keeps it. */
    public static int initFlags = ServerConfig.getInstance().freeDownloadDelay;
    public static String[] hiddenPaths = new String[0];
    public static Context appContext;

    /** API entry name to its path under the API server URL. */
    public static class Endpoints {
        public final Map<String, String> entries = new HashMap<>();
    }

    public static final Endpoints serverEndpoints = new Endpoints();

    /** What the update-required screen offers: where the required version is had. */
    public static class Lock {
        public String updateUrl;
    }

    public static final Lock lock = new Lock();

    static {
        Map<String, String> e = serverEndpoints.entries;
        e.put("user_url_v5", "v5/user");
        e.put("user_url_v6", "v6/user");
        e.put("user_url_v7", "v7/user");
        e.put("file_url_v5", "v5/file");
        e.put("file_url_v6", "v6/file");
        e.put("file_url_v7", "v7/file");
        e.put("file_list_url_v5", "v5/file-list");
        e.put("private_file_list_url", "v5/file-list/private");
        e.put("upload_url", "v1/upload");
        e.put("upload_batch_url_v7", "v7/upload-batch");
        e.put("upload_batch_url_v8", "v8/upload-batch");
        e.put("me_url", "v1/me");
        e.put("auth_login_request", "v1/auth/login-request");
        e.put("captcha_url", "v1/captcha");
        e.put("version_url", "v1/app-version/android");
    }

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The API server URL, ending with "/": the dev settings' one, else the production preset's. */
    public static String getApiServerUrl() {
        String url = appContext == null ? null : PrefsUtils.getString(appContext, "Gallator_apiServerURLKey", null);
        return url != null ? url : ServerConfig.getInstance().apiServerUrl;
    }

    /** The web server URL (login page, account pages). */
    public static String getServerUrl() {
        String url = appContext == null ? null : PrefsUtils.getString(appContext, "Gallator_serverURLKey", null);
        return url != null ? url : ServerConfig.getInstance().webUrl;
    }

    public static boolean isDevModeEnabled() {
        return appContext != null && PrefsUtils.getBoolean(appContext, "Gallator_devModeEnabledKey", false);
    }

    public static boolean isSslValidationDisabled(Context context) {
        return PrefsUtils.getBoolean(context, "Gallator_disableSSLValidationKey", false);
    }

    public static String getUserAgent() {
        return NAME + "/Android " + Build.VERSION.RELEASE;
    }

    public static String getWebViewUserAgent() {
        return getUserAgent();
    }

    /** The folder auto upload sends to, as AutoUploadProvider.saveUploadFolder stored it; null when none. */
    public static app.api.model.FolderInfo getAutoUploadFolder(Context context) {
        return app.api.model.FolderInfo.parse(PrefsUtils.getString(context, "Gallator_autoUploadFolder", null));
    }

    /** The "downloads and uploads only via Wi-Fi" setting. */
    public static boolean isDownloadOnlyViaWifi(Context context) {
        return PrefsUtils.getBoolean(context, "Gallator_downloadFileOnlyViaWifi", false);
    }

    /** Android 10 (Q) or newer: scoped storage, the app can't ask where to save downloads. */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The auto upload setting (SettingsFragment's auto_upload_enabled checkbox). */
    public static boolean isAutoUploadEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "Gallator_autoUpload", false);
    }

    /** The "notify when a file is downloaded" setting. */
    public static boolean isDownloadNotificationEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "GallatorNotificationOnFileDownloaded", true);
    }

    /** The downloads folder chosen in the settings (SelectStorageView), else the app's own one. */
    public static android.net.Uri getDownloadsDirectory(Context context) {
        String path = PrefsUtils.getString(context, "Gallator_downloadsDirectoryV3", null);
        return path != null ? android.net.Uri.parse(path) : android.net.Uri.fromFile(getDownloadsDirectoryFile(context));
    }

    /** The app's own downloads directory on the primary external storage. */
    public static java.io.File getDownloadsDirectoryFile(Context context) {
        return context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
    }
}
