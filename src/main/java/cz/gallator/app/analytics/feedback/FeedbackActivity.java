/*
 * Shows a crash report screen for the throwable passed in the "exception" extra and collects the
 * user's email, name and message, which a click listener on the submit button receives. When the
 * user goes back, the crash is handed to the static previous uncaught-exception handler and every
 * activity in the task is closed. That handler must be stored in defaultUncaughtHandler before
 * this screen closes, and exitAfterCrash clears it, so the crash is forwarded at most once.
 */
package cz.gallator.app.analytics.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.banner.ActionClickListener;

import cz.gallator.app.R;

public class FeedbackActivity extends AppCompatActivity {

    public Throwable crashException;

    public EditText emailInput;
    public EditText nameInput;
    public EditText messageInput;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitAfterCrash();
    }

    // Hands the crash over to the previous handler, then closes the whole task.
    public final void exitAfterCrash() {
        try {
            if (defaultUncaughtHandler != null) {
                defaultUncaughtHandler.uncaughtException(Thread.currentThread(), crashException);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so it is cleared even when the handler throws, and a later call
            // cannot forward the crash a second time.
            defaultUncaughtHandler = null;
            finishAffinity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        emailInput = findViewById(R.id.email);
        nameInput = findViewById(R.id.name);
        messageInput = findViewById(R.id.message);
        findViewById(R.id.submit).setOnClickListener(new ActionClickListener(FeedbackActivity.this));

        TextView report = findViewById(R.id.report);


        Intent i = getIntent();
        // This is null when the extra is missing, and the report view then keeps its layout text.
        crashException = (Throwable) i.getSerializableExtra("exception");

        if (crashException != null) {
            report.setText(String.format("%s\n%s", crashException.getMessage(), Log.getStackTraceString(
                    crashException)));
        }
    }

    /**
     * If this is null when exitAfterCrash runs, the task still closes but the crash goes nowhere.
     */
    public static Thread.UncaughtExceptionHandler defaultUncaughtHandler;
}
