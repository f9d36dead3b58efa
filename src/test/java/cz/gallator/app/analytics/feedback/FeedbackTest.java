/*
 * Checks the crash-report path. Starting the crash handler's provider and then Sentry's provider,
 * as at process start, installs the app's default uncaught exception handler and initialises
 * Sentry. A thread that throws then makes that handler kill the process and start FeedbackActivity
 * with the crash text, and submitting the form sends both the crash event and a user report
 * through Sentry. Sentry's transport is replaced by Transport, which records each envelope item as
 * a string. The test does not extend AppTest; tearDown closes Sentry and restores the JVM's
 * handler, so later tests do not run through the app's handler.
 */
package cz.gallator.app.analytics.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.gallator.app.R;
import io.sentry.Sentry;
import io.sentry.SentryEnvelopeItem;
import io.sentry.SentryOptions;
import io.sentry.transport.ITransport;
import io.sentry.transport.RateLimiter;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Captured when the test instance is created, before the providers replace the default
     * handler, so tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Sentry.close();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void aCrashOpensTheFeedbackScreenAndSubmittingReachesSentry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the process start: the crash handler's provider, then Sentry's, which reads the manifest's DSN
        TestApp.startProvider(app, "cz.gallator.app.gallatorprovider");
        TestApp.startProvider(app, "cz.gallator.app.SentryInitProvider");
        SentryOptions options = Sentry.getCurrentHub().getOptions();
        assertEquals("https://0123456789abcdef0123456789abcdef@sentry.invalid/1", options.getDsn());
        // the app's Sentry with a transport that keeps what it would send to Sentry's server
        List<String> sent = new CopyOnWriteArrayList<>();
        options.setTransportFactory((o, details) -> new Transport(sent));
        // Re-initialising with the same options applies the new transport factory, so envelopes
        // are stored in the list instead of going to the network.
        Sentry.init(options);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Joining makes sure the handler has finished with the crash before anything is asserted.
        crashing.join();

        // The handler kills its own process once the crash is handled, as the Robolectric shadow
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        // The report view starts with the exception's message.
        assertTrue(((TextView) screen.findViewById(R.id.report)).getText().toString().startsWith("boom"));

        screen.nameInput.setText("Alice");
        screen.emailInput.setText("alice@example.com");
        screen.messageInput.setText("It closed while uploading");
        screen.findViewById(R.id.submit).performClick();
        // Idling runs the submit work posted to the main looper before the thanks text and the
        // sent items are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(TestApp.findText(app.getString(R.string.thanks_for_reporting_an_error)));
        // The crash arrives as an "event" item that carries the message, and the form as a
        // "user_report" item that carries the name, email and message.
        assertTrue(sent.stream().anyMatch(item -> item.startsWith("event:") && item.contains("boom")));
        assertTrue(sent.stream().anyMatch(item -> item.startsWith("user_report:") && item.contains("Alice")
                && item.contains("alice@example.com") && item.contains("It closed while uploading")));
    }

    /** Keeps each envelope item as "type:json" instead of sending it. */
    private static final class Transport implements ITransport {
        private final List<String> sent;

        Transport(List<String> sent) {
            this.sent = sent;
        }

        @Override
        public void send(io.sentry.SentryEnvelope envelope, io.sentry.Hint hint) {
            for (SentryEnvelopeItem item : envelope.getItems()) {
                try {
                    // getData declares a checked exception, so it is rethrown unchecked; the
                    // envelope item type ends up as the prefix of each stored string.
                    sent.add(item.getHeader().getType().getItemType() + ":" + new String(item.getData(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public void flush(long timeoutMillis) {
        }

        @Override
        public RateLimiter getRateLimiter() {
            return null;
        }

        @Override
        public void close(boolean isRestarting) {
        }

        @Override
        public void close() {
        }
    }
}
