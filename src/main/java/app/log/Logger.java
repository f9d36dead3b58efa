/*
 * Static logging front end: while the enabled flag reads true, it hands each message to every
 * registered LogListener and then writes it to the Android log. Each listener call is wrapped in
 * its own try/catch that prints the exception, so one failing listener does not stop the rest or
 * the Android log call. debugForced and exception ignore the flag, and the log, logError, logInfo,
 * warning and similar methods only delegate to debug, info, error, warn and exception.
 */
package app.log;

import android.util.Log;

import app.config.RequestFlags;
import app.util.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * App 日志监听
 */

public class Logger {

    public static String defaultTag;
    /**
     * Read on every call and created holding true, so logging is on until it is changed.
     */
    public static RequestFlags<Boolean> enabled = new RequestFlags<>(Boolean.TRUE);
    public static final String TAG = "GallatorAPP";
    public static final String DEFAULT = TAG;
    /**
     * Each dispatched message reaches every listener in this list, in list order.
     */
    public static List<LogListener> listeners = new ArrayList<>();

    /**
     * DEBUG 调试使用
     *
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        if (!enabled.get()) return;
        for (LogListener listener : listeners) {
            try {
                listener.onDebug(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(tag, msg);
    }

    /**
     * INFO
     *
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        if (!enabled.get()) return;
        for (LogListener listener : listeners) {
            try {
                listener.onInfo(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(tag, msg);
    }

    /**
     * Skips the enabled check, so the message still reaches listeners and the Android log when
     * logging is off.
     */
    public static void debugForced(String tag, String msg) {
        for (LogListener listener : listeners) {
            try {
                listener.onDebug(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(tag, msg);
    }

    /**
     * ERROR日志
     *
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        if (!enabled.get()) return;
        // Type 0 makes LogEvent call onError on each listener.
        dispatch(new LogEvent(tag, msg, 0));
        Log.e(tag, msg);
    }

    /**
     * 非程序异常
     *
     * @param e 捕获的异常
     */
    public static void exception(Throwable e) {
        // Also runs when logging is disabled. The throwable goes to each listener's onException,
        // and its stack trace is then printed rather than sent through Log.
        dispatch(listener -> listener.onException(e));
        e.printStackTrace();
    }

    /**
     * Applies the event to each listener in turn and catches per listener, so error, warn and
     * exception share one fan-out path.
     */
    public static void dispatch(Action<LogListener> event) {
        for (LogListener listener : listeners) {
            try {
                event.accept(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(Throwable e) {
        exception(e);
    }

    public static void logException(Throwable e) {
        exception(e);
    }

    public static void logError(Throwable e) {
        exception(e);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!enabled.get()) return;
        // Type 1 routes to onInfo, because LogListener has no warning callback.
        dispatch(new LogEvent(tag, msg, 1));
        Log.w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }
}
