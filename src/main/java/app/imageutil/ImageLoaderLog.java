/*
 * Static helpers that write to the Android log under the ImageLoader tag. Debug output is dropped
 * unless the shared enabled flag is set, while errors are always written with their stack trace.
 */
package app.imageutil;

import android.util.Log;

@SuppressWarnings({"UnusedDeclaration"})
public final class ImageLoaderLog {

    public static volatile boolean enabled;


    public static void debug(String message, Object... args) {
        if (enabled) {
            println(Log.DEBUG, null, message, args);
        }
    }

    public static void error(Throwable ex) {
        println(Log.ERROR, ex, (String) null);
    }

    public static void println(int priority, Throwable throwable, String message, Object... args) {
        // String formatting runs only when arguments are given, so a message containing a percent
        // sign is passed through unchanged when there are no arguments.
        if (args.length > 0) message = String.format(message, args);
        if (throwable != null) {
            if (message == null) message = throwable.getMessage();
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
        }
        Log.println(priority, "ImageLoader", message);
    }
}
