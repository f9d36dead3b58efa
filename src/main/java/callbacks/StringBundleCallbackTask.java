/*
 * Runnable keeping a CustomTabsCallbackWrapper; when run, it only verifies, via
 * Objects.requireNonNull, that the wrapper holds a TabsCallback.
 */
package callbacks;

import android.os.Bundle;

import java.util.Objects;

public class StringBundleCallbackTask implements Runnable {
    public final CustomTabsCallbackWrapper callback;

    public StringBundleCallbackTask(CustomTabsCallbackWrapper callback, String s, Bundle bundle) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback.callback);
    }
}
