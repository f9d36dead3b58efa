/*
 * An ApiConfig that carries an Android Context; fromContext returns the application's
 * settingsManager for a non-null context and null otherwise.
 */
package api;

import android.content.Context;

import cz.gallator.app.GallatorApplication;

public class ContextApi extends ApiConfig {
    public final Context context;

    public static ContextApi fromContext(Context context) {
        return ((context == null) ? null : GallatorApplication.getApp(context).settingsManager);
    }

    public ContextApi(Context context) {
        this.context = context;
    }
}
