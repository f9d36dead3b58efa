package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import cz.gallator.app.GallatorApplication;

/**
 * Runtime permissions the app asks for at start: storage where the Android version still needs it
 * for downloads, and notifications (optional: the app runs without them).
 */
public class PermissionManager {
    /** The permissions still to ask for, refreshed by getInstance. */
    public static List<String> missingPermissions = new ArrayList<>();

    public static PermissionManager getInstance(Context context) {
        GallatorApplication app = GallatorApplication.getApp(context);
        if (app == null) {
            return null;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT >= 33 && !isGranted(context, Manifest.permission.POST_NOTIFICATIONS)) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        missingPermissions = missing;
        return app.consentManager;
    }

    public static List<String> requiredPermissions() {
        List<String> required = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= 28) {
            required.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT <= 32) {
            required.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return required;
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether every permission the app cannot run without is granted. */
    public boolean hasPermissions(Context context) {
        for (String permission : requiredPermissions()) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
