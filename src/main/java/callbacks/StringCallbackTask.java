/*
 * Runnable holding a CustomTabsCallbackWrapper, whose run method throws NullPointerException if
 * the wrapper's TabsCallback is null and otherwise does nothing.
 */
package callbacks;

import android.os.Bundle;

import java.util.Objects;

public class StringCallbackTask implements Runnable {
    public final CustomTabsCallbackWrapper callback;

    public StringCallbackTask(CustomTabsCallbackWrapper callback, String str, Bundle bundle) {

        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback.callback);
    }
}
