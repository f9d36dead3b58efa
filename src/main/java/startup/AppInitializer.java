package startup;

import android.content.Context;

import app.session.AppConfig;

/**
 * First step of application start: gives the configuration its application context.
 */
public class AppInitializer {
    public static void init(Context context) {
        AppConfig.init(context);
    }
}
