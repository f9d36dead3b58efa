/*
 * Receives initialisation, exceptions and info, error and debug messages sent out by Logger.
 */
package app.log;

import android.content.Context;

public interface LogListener {
    void onInit(Context context, String appName);

    void onException(Throwable e);

    void onInfo(String tag, String msg);

    void onError(String tag, String msg);

    void onDebug(String tag, String msg);

}
