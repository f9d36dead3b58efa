/*
 * Runnable built from a callback wrapper plus navigation details; run only asserts that the
 * wrapper's TabsCallback exists, throwing NullPointerException when it is null.
 */
package callbacks;

import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

public class NavigationCallbackTask implements Runnable {
    public final CustomTabsCallbackWrapper callback;

    public NavigationCallbackTask(CustomTabsCallbackWrapper callback, int i2, Uri uri, boolean z, Bundle bundle) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback.callback);
    }
}
