/*
 * Runnable over a CustomTabsCallbackWrapper whose run step only requires the wrapped TabsCallback
 * to be non-null, throwing NullPointerException if it is missing.
 */
package callbacks;

import android.os.Bundle;

import java.util.Objects;

public class IntCallbackTask implements Runnable {
    public final CustomTabsCallbackWrapper callback;

    public IntCallbackTask(CustomTabsCallbackWrapper callback, int i2, Bundle bundle) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback.callback);
    }
}
