/*
 * When the custom tabs service connects, turns the raw IBinder into an ICustomTabsService, wraps
 * it with the component name in a CustomTabsClientHandle and passes that to the ConnectionCallback
 * held by the TabsHelper.Connection subclass.
 */
package callbacks;

import customtabs.ICustomTabsService;
import tabs.ConnectionCallback;
import tabs.TabsHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    public Context appContext;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // appContext must be set before the bind completes, otherwise this throws.
        if (this.appContext == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an application"
                    + "context has been provided.");
        }
        ICustomTabsService binder;
        if (service == null) {
            binder = null;
        } else {
            // Use the local implementation when in the same process, otherwise a proxy
            IInterface localInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            binder = localInterface instanceof ICustomTabsService
                    ? (ICustomTabsService) localInterface
                    : new ICustomTabsService.Stub.Proxy(service);
        }
        CustomTabsClientHandle client = new CustomTabsClientHandle(binder, name, appContext) {
        };
        // The cast requires this object to be a TabsHelper.Connection; if callbackRef yields no
        // callback, the new handle is silently dropped.
        ConnectionCallback callback = ((TabsHelper.Connection) this).callbackRef.get();
        if (callback != null) {
            callback.onConnected(client);
        }
    }

}
