package crash;

import android.content.Context;
import android.content.Intent;

import cz.gallator.app.analytics.feedback.FeedbackActivity;

/**
 * The app's uncaught-exception handler: opens the feedback screen with the exception, which
 * reports it and then hands it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("exception", exception);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
