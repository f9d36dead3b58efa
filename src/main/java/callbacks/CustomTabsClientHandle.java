/*
 * Holder pairing a custom tabs service interface, which is null when the connection supplied no
 * binder, with the service's component name; CustomTabsServiceConnection builds one per
 * connection.
 */
package callbacks;

import customtabs.ICustomTabsService;

import android.content.ComponentName;
import android.content.Context;

public class CustomTabsClientHandle {
    public final ICustomTabsService service;
    public final ComponentName componentName;

    public CustomTabsClientHandle(ICustomTabsService service, ComponentName name, Context context) {
        this.service = service;
        this.componentName = name;
    }
}
