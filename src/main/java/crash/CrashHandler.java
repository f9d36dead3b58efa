package crash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cz.gallator.app.analytics.feedback.FeedbackActivity;

/**
 * The app's uncaught-exception handler: opens the feedback screen with the exception and ends the
 * crashed process; Android starts the screen in a new one, which reports the exception and then
 * hands it on to that process's previous handler.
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
        Process.killProcess(Process.myPid());
    }
}
