package testing;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStubServer;

/** A test of the app against the stand-in server: each test starts it with the app pointed at it, and stops it after. */
public abstract class AppTest {
    protected Application app;
    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.startProvider(app, "cz.gallator.app.firebaseinitprovider"); // Firebase reads its configuration at the start
        server = TestApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
