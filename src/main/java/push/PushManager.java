package push;

import android.content.Context;

import tabs.CustomTabsHelper;

/**
 * Opens what the user is sent to outside the app's screens (notification links, terms page):
 * holds the custom tabs connection for them.
 */
public class PushManager {
    public final CustomTabsHelper customTabs;

    public PushManager(Context context) {
        this.customTabs = new CustomTabsHelper(context);
    }
}
