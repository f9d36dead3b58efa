/*
 * Runs the home screen: a search field, a grid of buttons that open other screens by identifier,
 * an upload button, a remaining-download-time line and a message badge. onCreate registers the
 * activity with the session and the download service and onDestroy unregisters both, also stopping
 * the network notifier that setupContent builds and starts. onResume refreshes the user's credit
 * at most once per 10-unit window and not on the first resume, warns at most daily about a large
 * device clock offset, opens any pending link, records analytics and feeds unread message counts
 * to messageCountListener.
 */
package cz.gallator.app.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithNavigationDrawer;
import cz.gallator.app.credits.BuyCreditsActivity;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.downloads.list.DownloadedFilesActivity;
import cz.gallator.app.files.myfiles.MyFilesListActivity;
import cz.gallator.app.files.search.v2.SearchEditText;
import cz.gallator.app.files.search.v2.SearchEditTextWithButton;
import cz.gallator.app.files.storage.PreferredStoragesActivity;
import cz.gallator.app.mainmenu.view.MainMenuGridLayout;
import cz.gallator.app.upload.v2.UploadFilesActivity;

import e.f.a.c.b0.p;
import e.f.d.n.t;

import app.core.shared.AppSettings;
import app.core.shared.account.Account;
import app.core.shared.account.AccountManager;
import app.core.shared.account.SessionState;
import app.core.shared.account.listeners.SessionListener;
import app.core.shared.analytics.Analytics;
import app.core.shared.downloads.DownloadTimeListener;
import app.core.shared.downloads.service.DownloadService;
import app.core.shared.links.pending.PendingLinkHandler;
import app.core.shared.messages.MessageStore;
import app.core.shared.net.api.callbacks.MessagesListener;
import app.core.shared.net.api.errors.ApiError;
import app.core.shared.net.api.messages.Message;
import app.core.shared.net.clock.ServerClock;
import app.core.shared.net.status.NetworkStateNotification;
import app.core.shared.net.status.NetworkStateNotifier;
import app.core.shared.system.push.NotificationCenter;
import app.core.shared.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainMenuActivity extends ActivityWithNavigationDrawer implements SessionListener, DownloadTimeListener {
    /**
     * Cleared at the end of every onResume, so only the first call sees it true.
     */
    public boolean firstResume = true;
    public TextView remainingDownloadTimeView;

    @Override
    public void onLoginResult(boolean success) {
        // A failed login closes the menu.
        if (!success) {
            finish();
        }
    }

    @Override
    public void onUserLoaded(Account user) {
        SessionState session = AccountManager.getSession((Context) this);
        if (session != null) {
            // Credit is refreshed as soon as the user is loaded.
            session.refreshUserCredit(this);
        }
    }

    @Override
    public void onSessionError(ApiError error) {
    }

    @Override
    public void onRemainingTimeChanged(String remainingDownloadTime) {
        // Null until onCreate finds the view, so callbacks arriving earlier are dropped.
        if (remainingDownloadTimeView != null) {
            remainingDownloadTimeView.setVisibility(View.VISIBLE);
            // The localized format string receives the remaining time as its only argument.
            remainingDownloadTimeView.setText(String.format(getString(R.string.remaining_slow_download_time), remainingDownloadTime));

        }
    }

    @Override
    public void onRemainingTimeCleared() {
        if (remainingDownloadTimeView != null) {
            remainingDownloadTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Static methods for starting activities
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainMenuActivity.class);
        activity.startActivity(intent);
    }

    public static void startClearTop(Activity activity) {
        Intent intent = new Intent(activity, MainMenuActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainMenuActivity in the task,
        // returning the user to it rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.c(false);

        actionBar.f(false);

        // Set click listener for menu button
        findViewById(R.id.menu_btn).setOnClickListener(v -> toggleDrawer());

        SessionState session = AccountManager.getSession((Context) this);
        if (session != null) {
            // Paired with removeListener in onDestroy.
            session.addListener(this);
        }
        Intent intent = getIntent();

        // Checking savedInstanceState keeps a recreated activity, for example after rotation, from
        // reopening the screen; when both extras are set only the downloaded-files screen opens.
        if (savedInstanceState == null && intent.getBooleanExtra("OpenDownloadedFilesActivity", false)) {
            DownloadedFilesActivity.start((Context) this);

        } else if (savedInstanceState == null && intent.getBooleanExtra("OpenUploadsActivity", false)) {
            UploadFilesActivity.start(this);
        }

        // Setup search edit
        SearchEditTextWithButton searchEdit = (SearchEditTextWithButton) findViewById(R.id.search);
        searchEdit.setCallback(new SearchEditText.ActivitySearchListener(this));
        searchEdit.setupSuggestions(this);
        if (AppSettings.myFilesSearch.isEnabled(this)) {
            searchEdit.setHint(R.string.search_my_files);
        }

        // Subscribe for push notifications
        NotificationCenter notifCenter = NotificationCenter.getInstance((Context) this);
        if (notifCenter != null) {
            notifCenter.topics.subscribe("all");
        }

        // Set upload files button
        findViewById(R.id.upload_files).setOnClickListener(v -> {
            UploadFilesActivity.start(this);
        });

        MainMenuGridLayout grid = (MainMenuGridLayout) findViewById(R.id.grid);
        grid.setButtonClickListener((String identifier, View v) -> {
            // Identifiers other than these five are ignored.
            switch (identifier) {
                case "downloaded_files":
                    DownloadedFilesActivity.start((Context) this);
                    break;
                case "my_files":
                    MyFilesListActivity.startFolder(this, null);
                    break;
                case "buy_credits":
                    BuyCreditsActivity.start(this);
                    break;
                case "credits_pricing":
                    CreditListActivity.start(this, "https://www.files.example/kredit?utm_source=mobilniaplikace&utm_medium=menu&utm_campaign=mobilniaplikace");
                    break;
                case "open_folder":
                    ArrayList<Uri> storages = p.e(this);

                    // With two or more entries the user picks one; with zero or one, the current
                    // download folder is passed to p.b instead, skipped if it is null.
                    if (storages.size() > 1) {
                        PreferredStoragesActivity.start(this, storages);

                    } else {
                        Uri downloadPath = AppSettings.getDownloadFolder(this);
                        if (downloadPath != null) {
                            p.b(this, downloadPath);
                        }
                    }

                    break;
            }
        });

        // Find out if we are currently downloading
        remainingDownloadTimeView = (TextView) findViewById(R.id.remaining_free_download_time);
        DownloadService downloadService = DownloadService.getInstance(this);
        if (downloadService != null) {
            // Registered so onRemainingTimeChanged and onRemainingTimeCleared reach this screen;
            // removed again in onDestroy.
            downloadService.remainingTimeListeners.add(this);
        }

        e.f.d.c_2 f = e.f.d.c_2.f();
        f.a();
        f.d_5.a(t.class).a(Boolean.valueOf(false));

        // Increment number of subsequent session in the app
        int sessionCount = (int)p.a(this, "Gallator_sessionCount", 0.0f);
        p.b(MainMenuActivity.this, "Gallator_sessionCount", ++sessionCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadService downloadService = DownloadService.getInstance(this);
        if (downloadService != null) {
            downloadService.remainingTimeListeners.remove(this);
        }

        SessionState session = AccountManager.getSession((Context) this);
        if (session != null) {
            session.removeListener(this);
        }

        // Null when setupContent has not run; nulled after stopping.
        if (progressNotifier != null) {
            progressNotifier.stop();
            progressNotifier = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The credit refresh is skipped on the first resume after creation
        if (!firstResume) {
            SessionState session = AccountManager.getSession((Context) this);
            if (session != null) {
                // A lastCreditRefresh of -1 means no refresh was recorded. Otherwise a gap under
                // 10 skips the call: with a last refresh at 1000, a resume at 1005 is ignored and
                // one at 1012 refreshes and records 1012. The time is recorded before the request
                // is sent.
                if (session.lastCreditRefresh != -1L && (TimeUtils.now() - session.lastCreditRefresh < 10L)) {
                    p.d("FilesAPP", "Ignoring refreshUserCredit - request in less than 10s");
                } else {
                    session.lastCreditRefresh = TimeUtils.now();
                    session.refreshUserCredit(this);
                }
            }
        }
        firstResume = false;

        // Push notifications
        NotificationCenter notifCenter = NotificationCenter.getInstance((Context) this);
        if (notifCenter != null) {
            notifCenter.onActivityResumed(this);
        }

        // Alert if client device has wrong time (only once per day)
        int timeOffsetSecs = (int) Math.abs(ServerClock.timeOffsetSeconds);
        if (timeOffsetSecs > 1200) {
            long lastDeviceTimeCheckTimestamp = (long) p.a(this, "lastDeviceTimeCheckTimestamp");
            // A stored 0 means no warning was shown yet; otherwise more than 86400 must have
            // passed. The time is saved before the dialog, so later resumes inside that window
            // stay silent.
            if ((lastDeviceTimeCheckTimestamp == 0) || (TimeUtils.now() - lastDeviceTimeCheckTimestamp > 86400)) {
                p.b(this, "lastDeviceTimeCheckTimestamp", TimeUtils.now());

                String message = String.format(
                        getString(R.string.bad_time_in_device_slow_downloads_might_not_work),
                        TimeUtils.formatDuration(timeOffsetSecs)
                );

                p.b(this, message, (dialog, w) -> {
                });
            }
        }

        PendingLinkHandler pu = PendingLinkHandler.getInstance(this);
        // pendingUri is cleared after opening so later resumes do not open the same link again.
        if (pu != null && pu.pendingUri != null) {
            pu.open(this, pu.pendingUri);
            pu.pendingUri = null;
        }

        // Measure
        Analytics.getInstance().trackScreen(this, "hp");
        Analytics.getInstance().trackEvent(this, "hp_viewed");

        TimeUtils.onActivityResumed(this);

        // Get unread messages
        MessageStore e = MessageStore.getInstance(this);
        e.load(this);
        MessagesListener listener = messageCountListener;
        // If loading has already finished, the counts are applied at once; otherwise the listener
        // is added to the store's listeners.
        if (!e.loading) {
            listener.onMessagesLoaded(e.newMessages, e.oldMessages);
        } else {
            e.listeners.add(listener);
        }
    }

    // Notification shown while the network is unreachable
    public NetworkStateNotifier progressNotifier;

    @Override
    public void setupContent() {
        // Inflates the layout and creates the notifier that onDestroy stops; the builder carries
        // the app name and the network-unreachable text.
        setContentView(R.layout.activity_main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);

        // Notification
        d.i.e.g_2 builder = new d.i.e.g_2(
                this,
                "Gallator_notification_channel_low"
        );
        builder.c(getString(R.string.app_name));
        builder.d(getString(R.string.app_name));
        builder.b(getString(R.string.network_unreachable));
        builder.O.icon = R.drawable.notification_icon;
        builder.a(8, true);
        builder.a(2, false);

        progressNotifier = new NetworkStateNotification(
                this,
                builder,
                182
        );

        // Start
        progressNotifier.start();
    }

    /**
     * Only new messages are counted. With 3 the menu reads the messages label followed by "(3)"
     * and the badge "3"; with 12 the badge shows "9+"; with 0 the plain label returns and the
     * badge hides. Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
     */
    public final MessagesListener messageCountListener = new MessagesListener() {
        @Override
        public void onMessagesLoaded(List<Message> newMsg, List<Message> oldMsg) {
            int mc = newMsg.size();

            TextView menuMessages = (TextView) findViewById(R.id.menu_messages);
            TextView notificationCount = (TextView) findViewById(R.id.notification_count);

            if (mc > 0) {
                String messagesLabel = String.format(
                        Locale.ENGLISH,
                        "%s (%d)",
                        getString(R.string.messages),
                        mc
                );

                menuMessages.setText(messagesLabel);
                notificationCount.setText((mc > 9) ? "9+" : Integer.toString(mc));
                notificationCount.setVisibility(View.VISIBLE);

            } else {
                menuMessages.setText(R.string.messages);
                notificationCount.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };
}
