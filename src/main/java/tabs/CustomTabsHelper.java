/*
 * Binds to a browser's custom tabs service at construction, if one is found, and keeps the session
 * it offers. mayLaunchUrl forwards a prefetch hint only while connected. open builds a custom tab
 * intent, tied to the session when there is one; an exception while launching is logged and
 * followed by a plain ACTION_VIEW intent. The connection callbacks keep the connected and session
 * fields current.
 */
package tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

import app.log.Logger;

/**
 * Keeps a connection to the browser's custom tabs service, so links can be prefetched
 * (mayLaunchUrl) and opened in a custom tab; without such a browser links open in any browser.
 */
public class CustomTabsHelper extends CustomTabsServiceConnection {
    public boolean connected;
    public CustomTabsSession session;

    public CustomTabsHelper(Context context) {
        try {
            // Gives null when no installed browser supports custom tabs; then no binding is tried
            // and connected stays false.
            String browser = CustomTabsClient.getPackageName(context, null);
            if (browser != null) {
                CustomTabsClient.bindCustomTabsService(context, browser, this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        client.warmup(0L);
        // newSession may return null, which leaves connected false.
        session = client.newSession(null);
        connected = session != null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
        session = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        // Gives false instead of failing when there is no session or connection.
        return connected && session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    public void open(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return;
        }
        try {
            // Without a session the tab still opens, just not linked to any prefetch from this
            // helper.
            CustomTabsIntent.Builder builder = session != null ? new CustomTabsIntent.Builder(session) : new CustomTabsIntent.Builder();
            builder.build().launchUrl(activity, uri);
        } catch (Exception e) {
            Logger.logException(e);
            // This fallback runs outside the try, so if no app handles the link its exception
            // reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
