package app.log;

import android.content.Context;

/** Where TaskConsumer writes a log message. */
public interface LogSink {
    void log(Context context, String message);
}
