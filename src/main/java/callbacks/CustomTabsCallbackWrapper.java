/*
 * Binder stub for the custom tabs callback interface, holding the app's TabsCallback, which this
 * package's callback tasks null-check, and a Handler on the main looper.
 */
package callbacks;

import customtabs.ICustomTabsCallback;
import tabs.TabsCallback;

import android.os.Handler;
import android.os.Looper;

public class CustomTabsCallbackWrapper extends ICustomTabsCallback.Stub {
    public final TabsCallback callback;
    public Handler handler;

    public CustomTabsCallbackWrapper(CustomTabsClientHandle handle, TabsCallback callback) {
        super();
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }
}
