/*
 * Turns incoming intents and deep-link URIs into app navigation. handleIntent pulls out one URI
 * (VIEW data or a "url" extra) or a list of shareable stream URIs, stores it in a pending field
 * and replays it at once unless the activity is the task root; handlePendingUri replays pending
 * work once a user is logged in. The untyped fields change meaning with the constructor, and the
 * routing methods cast them, so those methods work only on a no-argument instance.
 */
package callbacks;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import app.storage.StorageUtils;
import app.ui.FileSizeFormatter;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;
import cz.gallator.app.v3.upload.TakePhotoProxyActivity;
import cz.gallator.app.web.WebViewActivity;
import app.log.Logger;
import app.session3.LoginObserver;
import text.StringUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentRouter {

    /**
     * In a no-argument instance, the Pattern for paths of the form m/<segment>[/<segment>];
     * routeUri casts it.
     */
    public final Object userPathPattern;
    public final Object filePathPattern;

    /**
     * Host names treated as the app's own links; isAllowedHost casts this to Set.
     */
    public final Object allowedHosts;
    /**
     * A link waiting for a logged-in user; handlePendingUri routes it and then clears it.
     */
    public Object pendingUri;
    public Object pendingUris;

    public IntentRouter() {
        // Example: "m/abc/def" and "m/abc/" both match; routeUri ignores the captured segments and
        // only opens MyFiles.
        userPathPattern = Pattern.compile("(m\\/)([a-z-A-Z-0-9]+)\\/?([a-z-A-Z-0-9]+)?");
        // Example: "file/abc123/report" and "!abc123/report" both match, with group 2, abc123,
        // used as the slug.
        filePathPattern = Pattern.compile("(file\\/|!)([A-z-0-9]+)\\/([A-z0-9\\-+=]+)");

        allowedHosts = new LinkedHashSet<>(Arrays.asList(
                "files.example",
                "files-cz.example",
                "files-sk.example",
                "files-pl.example",
                "files-net.example",
                ""
        ));
    }

    /**
     * Returns the router kept by the application object, or null for a null context or application
     * context; the cast throws if the application is another class.
     */
    public static IntentRouter from(Context context) {
        if (context == null) {
            return null;
        }

        GallatorApplication app = (GallatorApplication) context.getApplicationContext();
        if (app != null) {
            return app.deepLinkHandler;
        }

        return null;
    }

    public boolean routeUri(Activity activity, Uri uri) {
        String pathFull = uri.getPath();
        if (StringUtils.isEmpty(pathFull)) {
            return false;
        }

        Log.i("IntentObserver", "Opening deeplink: " + uri);

        // Strip the leading slash
        pathFull = pathFull.startsWith("/") ? pathFull.substring(1) : pathFull;
        // Exact matches on the path with its leading slash stripped: "/kos" opens the Trash
        // action, while "/kos/" becomes "kos/" and falls through to the patterns.
        switch (pathFull) {

            case "stazene":
                HomepageActivityV3.start(activity, IntentAction.LocalFiles, null);
                return true;

            case "nastaveni":
                HomepageActivityV3.start(activity, IntentAction.Settings, null);
                return true;

            case "kredit":
                CreditListActivity.start(activity, "https://files.example/koupit-disk");
                return true;

            case "kos":
                HomepageActivityV3.start(activity, IntentAction.Trash, null);
                return true;

            case "sem":
                HomepageActivityV3.start(activity, IntentAction.UploadView, null);
                return true;

            case "vyfotit":
                // A null activity launches nothing here, but the link still counts as handled.
                if (activity != null) {
                    Intent intent = new Intent(activity, TakePhotoProxyActivity.class);
                    intent.putExtra("forward_image_to_upload", true);
                    activity.startActivity(intent);
                }
                return true;
        }

        // Pattern: m/<segment>[/<segment>]
        Matcher matcher = ((Pattern) userPathPattern).matcher(pathFull);
        if (matcher.matches()) {
            HomepageActivityV3.start(activity, IntentAction.MyFiles, null);
            return true;
        }

        // File pattern: file/<slug>/... or !<slug>/...
        matcher = ((Pattern) filePathPattern).matcher(pathFull);
        if (matcher.matches()) {
            String id = matcher.group(2);
            if (!StringUtils.isEmpty(id)) {
                if (activity != null) {
                    Intent intent = new Intent(activity, HomepageActivityV3.class);
                    intent.putExtra("target_open_action", IntentAction.FileDetailUrl);
                    intent.putExtra("slug", id);
                    activity.startActivity(intent);
                }
            }
            return true;
        }

        // Fallback for unmatched paths: only http or https links with a host open in the web view,
        // and every other URI is dropped while still reported as handled.
        String scheme = uri.getScheme();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !StringUtils.isEmpty(uri.getHost())) {
            WebViewActivity.open(activity, uri.toString());
        }
        return true;
    }

    /**
     * Replays deferred work only when a session with a user exists; otherwise returns false and
     * leaves the pending fields for a later call. A pending URI takes precedence, so at most one
     * of the two is consumed per call.
     */
    public boolean handlePendingUri(Activity activity) {
        LoginObserver lm = LoginSessionManager.getSessionManager(activity);

        if (lm == null || lm.user == null) {
            return false;
        }

        Uri uri = (Uri) pendingUri;
        if (uri != null) {
            boolean result = routeUri(activity, uri);
            // Cleared only after routing, so if routeUri throws, the link stays pending.
            pendingUri = null;
            return result;

        } else {
            ArrayList<Uri> uris = (ArrayList<Uri>) pendingUris;
            if (uris != null && !uris.isEmpty()) {
                HomepageActivityV3.start(activity, IntentAction.UploadFiles, intent -> intent.putParcelableArrayListExtra("upload_file_urls", uris));
                pendingUris = null;
                return true;
            }

        }

        return false;
    }

    // Stores a custom tabs session in the shared fields
    public IntentRouter(ICustomTabsService service, ICustomTabsCallback callback,  ComponentName componentName, PendingIntent postNotificationBuilder) {
        // Here the fields hold a fresh placeholder object, the service, the callback, the
        // component name and the pending intent, so the routing methods must not be called on such
        // an instance.
        this.userPathPattern = new Object();
        this.filePathPattern = service;
        this.allowedHosts = callback;
        this.pendingUri = componentName;
        this.pendingUris = postNotificationBuilder;
    }

    // Parses a DSN: the user info holds the public key and an optional second key,
    // the last path segment is the project id
    public IntentRouter(String intentUrl) {
        try {
            java.util.Objects.requireNonNull(intentUrl, "The DSN is required.");
            URI uri = new URI(intentUrl).normalize();
            String userInfo = uri.getUserInfo();
            if (userInfo == null || userInfo.isEmpty()) {
                throw new IllegalArgumentException("Invalid DSN: No public key provided.");
            }
            // A limit of -1 keeps empty parts: "pub:" yields ["pub", ""], making the second key an
            // empty string, while "pub" alone leaves it null.
            String[] keys = userInfo.split(":", -1);
            // Here pendingUri holds the public key, allowedHosts the optional second key,
            // filePathPattern the path prefix and userPathPattern the project id.
            pendingUri = keys[0];
            if (keys[0] == null || keys[0].isEmpty()) {
                throw new IllegalArgumentException("Invalid DSN: No public key provided.");
            }
            allowedHosts = keys.length > 1 ? keys[1] : null;
            String rawPath = uri.getPath();
            if (rawPath.endsWith("/")) {
                // Strip trailing slash
                rawPath = rawPath.substring(0, rawPath.length() - 1);
            }

            // Example: "/a/b/42" has its last slash at index 4, giving prefix "/a/b/" and project
            // id "42"; with no slash the index is 0 and the prefix becomes "/".
            int lastSlashToProjectId = rawPath.lastIndexOf("/") + 1;
            String rawPathPrefix = rawPath.substring(0, lastSlashToProjectId);
            if (!rawPathPrefix.endsWith("/")) {
                rawPathPrefix += "/";
            }

            this.filePathPattern = rawPathPrefix;

            String projectId = rawPath.substring(lastSlashToProjectId);
            this.userPathPattern = projectId;

            if (projectId.isEmpty()) {
                throw new IllegalArgumentException("Invalid DSN: A Project Id is required.");
            }
            this.pendingUris = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), rawPathPrefix + "api/" + projectId, null, null);

        } catch (Throwable exc) {
            // Every failure, including the checks above, a null DSN and URI syntax errors,
            // surfaces as an IllegalArgumentException wrapping the cause.
            throw new IllegalArgumentException(exc);
        }
    }

    public boolean isAllowedHost(Uri uri) {
        return uri != null && ((Set) allowedHosts).contains(uri.getHost());
    }

    /**
     * Returns true only when the intent was acted on now: stored links and shared files run at
     * once unless the activity is the task root, where it returns false and the work waits for
     * handlePendingUri. Any exception, including one from a null activity, is logged and yields
     * false.
     */
    public boolean handleIntent(Activity activity, Intent intent) {
        try {
            if (intent == null) {
                return false;
            }

            String action = intent.getAction();
            Uri uri = null;
            ArrayList<Uri> uris = new ArrayList<>();
            if (Intent.ACTION_VIEW.equals(action)) {
                uri = intent.getData();
            } else if (Intent.ACTION_SEND.equals(action)) {
                Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    stream = StorageUtils.toShareableUri(activity, stream);
                    if (stream != null) {
                        uris.add(stream);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> stream = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (stream != null && stream.size() > 0) {
                    for (Uri streamUri : stream) {
                        Uri shareableUri = StorageUtils.toShareableUri(activity, streamUri);
                        if (shareableUri != null) {
                            uris.add(shareableUri);
                        }
                    }
                }
            } else {
                // Other intents may carry the link in the "url" extra
                try {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String packedUri = extras.getString("url");
                        if (!StringUtils.isEmpty(packedUri)) {
                            uri = Uri.parse(packedUri);
                        }
                    }
                } catch (Exception exc) {
                    Logger.log(exc);
                }
            }

            boolean isRoot = activity.isTaskRoot();

            if (isAllowedHost(uri)) {
                pendingUri = uri;
                if (!isRoot) {
                    // The result of handlePendingUri is ignored: without a logged-in user the link
                    // stays pending, yet true is returned.
                    handlePendingUri(activity);
                }
                return !isRoot;
            } else if (uri != null) {
                FileSizeFormatter.openUri(activity, uri);
                return true;
            } else if (!uris.isEmpty()) {
                for (Uri uri2 : uris) {
                    activity.grantUriPermission(activity.getPackageName(), uri2, 1);
                }
                pendingUris = uris;
                if (!isRoot) {
                    handlePendingUri(activity);
                }
                return !isRoot;
            }
            return false;

        } catch (Exception exc) {
            Logger.log(exc);
        }
        return false;
    }

}
