package androidx.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import cz.gallator.app.GallatorApplication;
import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;

/**
 * The app lock: when the user turned on "biometric_enabled", the app asks for the device
 * credential (fingerprint, face, PIN) before showing anything. One instance per process, held by
 * the application.
 */
public class AppLock {
    public static final int REQUEST_CODE = 408;

    public final Context context;

    public AppLock(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The application's lock, or null without a context. */
    public static AppLock get(Context context) {
        GallatorApplication app = GallatorApplication.getApp(context);
        return app == null ? null : app.lockManager;
    }

    /** Whether the user turned the lock on. */
    public boolean isEnabled(Context context) {
        return context != null && PrefsUtils.getBoolean(context, "biometric_enabled", false);
    }

    /** BiometricManager status for strong biometrics or the device credential (11: none enrolled). */
    public int canAuthenticate() {
        return BiometricManager.from(context).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
    }

    /**
     * Shows the system credential screen for result REQUEST_CODE when the lock is on and the
     * device has a credential; returns whether the screen was started.
     */
    public boolean showUnlockScreen(Context context) {
        if (!(context instanceof Activity) || !isEnabled(context)) {
            return false;
        }
        Activity activity = (Activity) context;
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isDeviceSecure()) {
            return false;
        }
        Intent intent = keyguard.createConfirmDeviceCredentialIntent(activity.getString(R.string.app_name), null);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }
}
