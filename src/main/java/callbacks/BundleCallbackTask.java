/*
 * Runnable carrying a CustomTabsCallbackWrapper; running it only checks that the wrapper's
 * TabsCallback is non-null and throws NullPointerException otherwise.
 */
package callbacks;

import android.os.Bundle;

import java.util.Objects;

public class BundleCallbackTask implements Runnable {
    public final CustomTabsCallbackWrapper callback;

    public BundleCallbackTask(CustomTabsCallbackWrapper callback, Bundle extras) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback.callback);
    }
}
