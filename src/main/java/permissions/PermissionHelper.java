package permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity's user for the storage permissions of PermissionManager.requiredPermissions:
 * granted ones go straight to onGranted, ones the user has already refused go to onDenied, and
 * the rest are requested, the answer reaching the activity's onRequestPermissionsResult.
 */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 301;

    public final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper of(Activity activity) {
        return new PermissionHelper(activity);
    }

    public void request(Activity activity, PermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        boolean refused = false;
        for (String permission : PermissionManager.requiredPermissions()) {
            if (!PermissionManager.isGranted(activity, permission)) {
                missing.add(permission);
                refused |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (refused) {
            listener.onDenied();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public interface PermissionResultListener {
        void onGranted();

        void onDenied();
    }
}
