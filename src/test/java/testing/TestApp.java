package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import app.account.AccountStore;
import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.api.model.UserInfo;
import cz.gallator.app.MainActivity;
import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import app.session.AppConfig;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import stubs.ApiStubServer;

/** Points the app under test at a stand-in server, signs users in and waits for callbacks. */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Starts a stand-in server with user alice/secret and points the app at it, as the dev settings
     * do; the app has the notification and storage permissions a user grants at the first start.
     */
    public static ApiStubServer startServer(Context app) throws Exception {
        shadowOf((android.app.Application) app.getApplicationContext()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Material's snackbar queue is one static object that outlives each test's activities: a bar
        // that the previous test left showing would hold back the next test's bar.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // So is the file provider's cache of its roots, which lie in each test's own temporary folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ApiStubServer server = new ApiStubServer(0);
        server.start();
        server.addUser("alice", "secret");
        PrefsUtils.putString(app, "Gallator_apiServerURLKey", server.apiUrl());
        PrefsUtils.putString(app, "Gallator_serverURLKey", server.webUrl());
        PrefsUtils.putString(app, "Gallator_BBAds", server.webUrl() + "content/apk/bb-ads-android.json"); // as a dev settings preset
        AppConfig.appContext = app.getApplicationContext();
        return server;
    }

    /** Signs the user in with a fresh session, as a restored account would be. */
    public static UserInfo signIn(Context app, ApiStubServer server, String login) {
        ApiStubServer.User u = server.user(login);
        UserInfo user = new UserInfo(String.valueOf(u.id), login, null, server.openSession(login));
        user.rootFolderSlug = u.rootSlug;
        LoginSessionManager.getSessionManager(app).user = user;
        return user;
    }

    /**
     * Saves the user's account and starts the app from the launcher, which opens home. Home is
     * brought to started and shown, not resumed: the file lists' onResume holds the signing
     * certificate check, which an unsigned test build does not pass, so the tests begin behind it.
     */
    public static HomepageActivityV3 openHome(Context app, ApiStubServer server, String login) {
        AccountStore.getInstance(app).saveAccount(app, signIn(app, server, login));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue("home was not opened: " + home, home != null
                && HomepageActivityV3.class.getName().equals(home.getComponent().getClassName()));
        return Robolectric.buildActivity(HomepageActivityV3.class, home).create().start().postCreate(null).visible().get();
    }

    /** The names of the listed folders and files, in list order. */
    public static List<String> names(MyFilesFragment files) {
        List<String> names = new ArrayList<>();
        for (Object item : files.listItems) {
            if (item instanceof FolderInfo) names.add(((FolderInfo) item).name);
            if (item instanceof FileListItem) names.add(((FileListItem) item).name);
        }
        return names;
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown view (in any window, the newest first) whose text is the given one, or null. */
    public static TextView findText(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            TextView found = findText(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the shown text's nearest clickable view (itself or a parent), as a tap on it would. */
    public static void clickText(String text) {
        await(() -> findText(text) != null);
        View v = findText(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(text + " is not clickable", v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the "more" menu of the list row that shows the title and taps the menu's action. */
    public static void rowMenu(String title, String action) {
        await(() -> findText(title) != null);
        View v = findText(title);
        while (v.findViewById(cz.gallator.app.R.id.more) == null) v = (View) v.getParent();
        v.findViewById(cz.gallator.app.R.id.more).performClick();
        clickText(action);
    }

    /**
     * Creates the manifest's content provider of the authority, as Android does when the process
     * starts (Robolectric leaves that to the test).
     */
    public static void startProvider(Context app, String authority) {
        ProviderInfo info = app.getPackageManager().resolveContentProvider(authority, 0);
        try {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens home and taps Settings in its bottom bar. */
    public static HomepageActivityV3 openSettings(Context app, ApiStubServer server, String login) {
        HomepageActivityV3 home = openHome(app, server, login);
        home.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
