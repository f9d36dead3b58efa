package cz.gallator.app.analytics.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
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
import io.sentry.transport.ITransport;
import io.sentry.transport.RateLimiter;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Sentry.close();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void aCrashOpensTheFeedbackScreenAndSubmittingReachesSentry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's provider when the process starts (Robolectric leaves that to the test)
        ProviderInfo info = app.getPackageManager().resolveContentProvider("cz.gallator.app.gallatorprovider", 0);
        Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.report)).getText().toString().startsWith("boom"));

        // Sentry's client with a transport that keeps what it would send (a release build has its DSN)
        List<String> sent = new CopyOnWriteArrayList<>();
        Sentry.init(options -> {
            options.setDsn("https://key@sentry.invalid/1");
            options.setEnableUncaughtExceptionHandler(false);
            options.setTransportFactory((o, details) -> new Transport(sent));
        });
        screen.nameInput.setText("Alice");
        screen.emailInput.setText("alice@example.com");
        screen.messageInput.setText("It closed while uploading");
        screen.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(TestApp.findText(app.getString(R.string.thanks_for_reporting_an_error)));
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
