/*
 * Checks push notifications from receipt to tap. The app's FCM service must be the one the
 * manifest resolves for MESSAGING_EVENT, and two messages are handed straight to its
 * onMessageReceived. Two notifications must then show, with the title and with the link in the
 * content intent's "url" extra. Sending the first notification's content intent starts
 * MainActivity, which, when it is not the task root, starts home and finishes. Home must then show
 * the trash fragment for the link.
 */
package cz.gallator.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cz.gallator.app.MainActivity;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import testing.AppTest;
import testing.TestApp;
import trash.TrashFragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * The gcm.n.* keys carry the title and body the way Firebase encodes notification data; "url"
     * is the app's own key, which the content intent keeps.
     */
    private static RemoteMessage push(String title, String url) {
        return new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.n.title", title).addData("gcm.n.body", "Open it").addData("url", url).build();
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheAppAtItsLink() throws Exception {
        // Alice is signed in and home is open before the push arrives.
        TestApp.openHome(app, server, "alice");
        // Firebase hands messages to the app's service that takes MESSAGING_EVENT
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest declares this service for
        // Firebase's action.
        assertEquals(GallatorFcmService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        GallatorFcmService service = Robolectric.buildService(GallatorFcmService.class, event).create().get();
        service.onMessageReceived(push("Your trash", "https://files.example/kos"));
        service.onMessageReceived(push("Settings", "https://files.example/nastaveni"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Each message gets its own notification; the second one does not replace the first.
        assertEquals(2, shown.size());
        Notification first = shown.get(0);
        assertEquals("Your trash", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://files.example/nastaveni", shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("url"));

        // the tap, while home runs under it: the app's launcher opens over home and goes to the link
        first.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap);
        // Not task root, as when home is already running under the launcher.
        shadowOf(main.get()).setIsTaskRoot(false);
        main.setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(main.get().isFinishing());
        // MainActivity starts exactly one activity, home, before it finishes.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        HomepageActivityV3 linked = Robolectric.buildActivity(HomepageActivityV3.class, next).create().start().postCreate(null).visible().get();
        // The switch to the linked fragment is asynchronous, so the test polls for it.
        TestApp.await(() -> linked.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TrashFragment);
    }
}
