/*
 * Runs the main screen: a bottom navigation bar that swaps between a files list, upload and
 * settings fragments, plus routing of intents built by start() to a matching fragment. Most
 * fragment switches go through restoreFragmentState, which saves the search, type and sort filters
 * of a MyFilesFragment being left into filterState and copies them into the arguments of the next
 * MyFilesFragment. onCreate shows the files list, handles the launch intent, may warn at most once
 * a day about a skewed device clock, loads user messages, registers app-wide lifecycle callbacks
 * that onDestroy removes, and binds the auto-upload service when it is enabled.
 */
package cz.gallator.app.v3.homepage;

import adapters.ListenerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.biometric.DismissClickListener;
import androidx.biometric.AppLock;
import androidx.fragment.app.Fragment;

import callbacks.IntentRouter;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.session.AppConfig;

import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.intents.IntentAction;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadService;
import cz.gallator.app.v3.view.SearchQueryView;


import app.filedetail.FileDetailFragment;

import app.filelist.BaseGallatorFragment;

import java.util.function.Consumer;

import app.downloads.ui2.BaseHomepageFragment;
import app.downloads.ui2.HomepageTabsFragment;
import app.downloads.ui2.LocalFilesFragment;

import app.http.BaseRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


import listeners.MessagesListener;

import app.log.Logger;

import app.messages.MessagesCache;

import app.api.model.ApiException;
import app.api.model.Comment;
import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.api.model.ShowDetailAction;

import api.request.DepthSearchRequest;
import api.request.FolderRequest;

import search.SearchState;


import settings.SettingsFragment;

import state.FragmentStateCache;

import trash.TrashFragment;


import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;
import app.ui.KeyboardUtils;

import app.upload.UploadFragment;

public class HomepageActivityV3 extends GallatorFragmentActivity implements SearchQueryView.SearchCallback {
    public static final int VIRUS_REPORT_COUNT = 0;
    public BottomNavigationView bottomNavigationView;
    public final MessagesListener listListener = new MessagesListener() {
        @Override
        public void onError(ApiException apiException) {
        }

        @Override
        public void onLoaded(List<Comment> list, List<Comment> list2) {
            list.size();
        }
    };
    public final FragmentStateCache filterState = new FragmentStateCache(2);
    public final SearchState recentFragments = new SearchState(4);
    /**
     * Registered on the Application, so onActivityResumed runs for every activity of the app, not
     * only this one.
     */
    public final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Weak so a finished activity can still be garbage collected; a cleared reference yields
        // null, which fails the instanceof check below.
        public WeakReference<Activity> lastResumedActivity = null;

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

            try {
                if (lastResumedActivity != null) {
                    Activity lastActivity = lastResumedActivity.get();
                    // The unlock screen is shown only when a HomepageActivityV3 resumes right
                    // after another HomepageActivityV3 was the last resumed activity; returning
                    // from a different activity does not trigger it.
                    if (lastActivity instanceof HomepageActivityV3 && activity instanceof HomepageActivityV3) {
                        AppLock resumeHelper = AppLock.get(activity);
                        if (resumeHelper != null) {
                            resumeHelper.showUnlockScreen(activity);
                        }
                    }
                }

                // Updated on every resume, including ones that showed the lock, so the check
                // always compares against the activity resumed just before.
                lastResumedActivity = new WeakReference<>(activity);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Builds an intent for this activity that carries the action under "target_open_action", which
     * handleTargetAction reads; a null context returns without doing anything.
     */
    public static void start(Context context, IntentAction action, Consumer<Intent> modifier) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomepageActivityV3.class);
        intent.putExtra("target_open_action", action);

        // The modifier runs after the action extra is set, so it can add extras such as "slug" or
        // "fli" and could also overwrite the action.
        if (modifier != null) {
            modifier.accept(intent);
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_homepage);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_bar);
        // The static handler receives this activity explicitly and always returns true, so the
        // tapped item is accepted.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(this, item));

        Fragment fragment = MyFilesFragment.newInstance();
        // The files list is added first; the launch intent may then add or replace a fragment on
        // top of it.
        addFragment(fragment);
        handleTargetAction(getIntent());

        // Warn when the device clock differs too much from the server time
        int maxTimeOutSec = 20 * 60; // 20 min
        // Example: a clockOffset of -1500 gives 1500 seconds, which is above the 1200-second
        // limit, so the daily check runs.
        int timeOutSecAbs = (int) Math.abs(BaseRequest.clockOffset);
        if (timeOutSecAbs > maxTimeOutSec) {
            long lastCheckSec = (long) PrefsUtils.getLong(this, "lastDeviceTimeCheckTimestamp");
            long sinceLastCheck = FileSizeFormatter.currentUnixTime() - lastCheckSec;
            // A stored timestamp of 0 counts as never checked; otherwise more than 86400 seconds
            // must have passed, e.g. 90000 seconds passes but 3600 does not.
            if (lastCheckSec == 0 || sinceLastCheck > 60 * 60 * 24) { // Check ok on launch of the app, but no more frequencies than once a day
                // Stored before the dialog is shown, so the next launch within a day skips the
                // warning.
                PrefsUtils.putLong(this, "lastDeviceTimeCheckTimestamp", FileSizeFormatter.currentUnixTime());
                DialogUtils.showMessageSafe(this, String.format(getString(R.string.bad_time_in_device_slow_downloads_might_not_work), FileSizeFormatter.formatDuration(timeOutSecAbs)), DismissClickListener.A);
            }
        }

        // Maybe show message for users
        MessagesCache messagesCache = MessagesCache.get(this);
        messagesCache.load(this);
        // If the cache is already idle, the current lists are delivered at once; otherwise the
        // listener is queued on the cache to be called when loading ends.
        if (!messagesCache.loading) {
            listListener.onLoaded(messagesCache.unreadMessages, messagesCache.readMessages);
        } else {
            messagesCache.listeners.add(listListener);
        }

        try {
            // Paired with the unregister in onDestroy; the anonymous callbacks object holds a
            // reference to this activity, so it must not stay registered on the Application after
            // destroy.
            getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
        } catch (Exception e) {
            Logger.log(e);
        }

        // Binding happens only when auto-upload is enabled in AppConfig, and a failure is logged
        // instead of aborting onCreate.
        if (AppConfig.isAutoUploadEnabled(this)) {
            try {
                AutoUploadService.AutoUploadConnection.fromContext(HomepageActivityV3.this).bind(HomepageActivityV3.this);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // IntentRouter.from may return null, in which case nothing pending is processed on this
        // resume.
        IntentRouter router = IntentRouter.from(this);
        if (router != null) {
            // Handle pending data
            router.handlePendingUri(this);
        }
    }

    /**
     * Clears every item first, so at most one item ends up checked; an id that is not in the menu
     * leaves all of them unchecked.
     */
    public void checkMenuItem(int itemId) {
        uncheckMenuItems();
        MenuItem menuItem = bottomNavigationView.getMenu().findItem(itemId);

        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Static so it can be called with any HomepageActivityV3; it returns true for every item,
     * including ids it does not handle, which leave the shown fragment unchanged.
     */
    public static boolean onNavigationItemSelected(HomepageActivityV3 activity, MenuItem item) {
        activity.uncheckMenuItems();
        // Keyboard hiding is best-effort; a failure only prints a stack trace.
        try {
            KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int itemId = item.getItemId();
        BaseHomepageFragment fragment;
        if (itemId == R.id.menu_settings) {
            fragment = new SettingsFragment();
        } else if (item.getItemId() == R.id.menu_upload) {
            // Upload opened from the bar starts in the root folder with no preselected files.
            ArrayList list = new ArrayList<>();
            fragment = UploadFragment.newInstance(FolderInfo.createRoot(activity), list);
        } else {
            if (itemId != R.id.menu_files) {
                return true;
            }
            fragment = MyFilesFragment.newInstance();
        }
        // Filters are copied explicitly here, so superReplaceFragment is used next to avoid
        // running restoreFragmentState a second time through this class's replaceFragment.
        activity.restoreFragmentState(activity.getCurrentFragment(), fragment);
        activity.superReplaceFragment(fragment);
        return true;
    }

    public final void uncheckMenuItems() {
        Menu menu = bottomNavigationView.getMenu();
        // Group 0 is made checkable but non-exclusive so each item can be cleared on its own; the
        // loop then unchecks all of them.
        menu.setGroupCheckable(0, true, false);
        for (int i = menu.size() - 1; i >= 0; --i) {
            MenuItem item = menu.getItem(i);
            item.setChecked(false);
        }
    }

    @Override
    public void onQuerySubmitted(String query) {

        // Forwards the query to each fragment currently in the support fragment manager that
        // implements the same callback; the activity itself does no searching.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchQueryView.SearchCallback) {
                ((SearchQueryView.SearchCallback) f).onQuerySubmitted(query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the tabs fragment adjust its tab selection before the default back handling pops
        // the stack or finishes.
        if (getCurrentFragment() instanceof HomepageTabsFragment) {
            ((HomepageTabsFragment)getCurrentFragment()).updateTabSelection();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes the app-wide callbacks registered in onCreate.
            getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An already running instance receives new actions here, just as a fresh one does in
        // onCreate.
        handleTargetAction(intent);
    }

    /**
     * Reads the action that start() stored; null or None does nothing and returns false. Replacing
     * cases call restoreFragmentState and then super.replaceFragment, matching this class's
     * replaceFragment, while LocalFiles, Settings and MyFiles are added with addFragment without
     * copying filters.
     */
    public final boolean handleTargetAction(Intent intent) {
        if (intent == null) {
            return false;
        }

        IntentAction openAction = (IntentAction) intent.getSerializableExtra("target_open_action");
        if (openAction == null || openAction == IntentAction.None) {
            return false;
        }
        switch (openAction) {
            case UploadView:
                BaseGallatorFragment fragment = UploadFragment.newInstance(FolderInfo.createRoot(HomepageActivityV3.this), new ArrayList<>());
                restoreFragmentState(getCurrentFragment(), fragment);
                super.replaceFragment(fragment);
                return false;
            case UploadFiles:
                // A missing "upload_file_urls" list becomes an empty one so the fragment always
                // gets a list; no target folder is passed in this case.
                ArrayList uploadFileList = intent.getParcelableArrayListExtra("upload_file_urls");
                if (uploadFileList == null) {
                    uploadFileList = new ArrayList<>();
                }
                UploadFragment upload2Fragment = UploadFragment.newInstance(null, uploadFileList);
                restoreFragmentState(getCurrentFragment(), upload2Fragment);
                super.replaceFragment(upload2Fragment);
                return true;
            case FileDetail:
                // The file item, password and source come straight from the extras "fli",
                // "password" and "source".
                BaseGallatorFragment fileDetailFragment = FileDetailFragment.newInstance((FileListItem) intent.getSerializableExtra("fli"), intent.getStringExtra("password"), intent.getStringExtra("source"));
                restoreFragmentState(getCurrentFragment(), fileDetailFragment);
                super.replaceFragment(fileDetailFragment);
                return false;
            case LocalFiles:
                BaseHomepageFragment localFragment = new LocalFilesFragment();
                addFragment(localFragment);
                return true;
            case FileDetailUrl:
                String slug = intent.getStringExtra("slug");
                // Only a slug is available here, so the item is fetched by its public URL first
                // and then shown through ShowDetailAction tagged "deep_link".
                FileListItem.fetchPublicUrl(this, slug, new ShowDetailAction(this, null, "deep_link"));
                return true;
            case Settings:
                SettingsFragment settings = new SettingsFragment();
                addFragment(settings);
                return true;
            case MyFiles:
                String targetFolderSlug = intent.getStringExtra("slug");
                Fragment myFiles = MyFilesFragment.newInstance();
                // Arguments set by newInstance are kept and extended rather than replaced; the
                // "folder" slug is null if the extra is absent.
                Bundle args = myFiles.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("folder", targetFolderSlug);
                myFiles.setArguments(args);
                addFragment(myFiles);
                return false;
            case Trash:
                TrashFragment trashFragment = new TrashFragment();
                restoreFragmentState(getCurrentFragment(), trashFragment);
                super.replaceFragment(trashFragment);
                return true;
            case None:
            default:
                return false;
        }
    }

    /**
     * Saves the filters from the fragment being left, unless it is the folder picker, then copies
     * them into the arguments of the next MyFilesFragment.
     */
    public void restoreFragmentState(Fragment from, BaseGallatorFragment to) {

        // The folder-picker variant (selectFolderOnly) is skipped so picking a folder does not
        // overwrite the filters set while browsing.
        if (from instanceof MyFilesFragment) {
            MyFilesFragment source = (MyFilesFragment) from;
            if (!source.selectFolderOnly) {
                // The cache is a field of the activity, so it survives navigation; e.g. leaving a
                // list with query "cat", opening settings and returning to files presets "cat"
                // again.
                filterState.fileRequest = source.fileQuery;
                filterState.folderRequest = source.folderQuery;
            }
        }

        if (to instanceof MyFilesFragment) {
            FragmentStateCache cache = filterState;
            Fragment target = (MyFilesFragment) to;
            Bundle args = target.getArguments();
            if (args == null) {
                // The new Bundle is attached before it is filled, so the puts below land in the
                // fragment's arguments.
                args = new Bundle();
                target.setArguments(args);
            }
            if (cache != null) {
                FolderRequest fileRequest = cache.fileRequest;
                DepthSearchRequest folderRequest = cache.folderRequest;
                if (fileRequest != null) {
                    // Favorites keep their own query
                    if (!args.getBoolean("isFavorites")) {
                        args.putString("presetQuery", fileRequest.searchQuery);
                    }
                    // Type and file sort are copied even for favorites; only the search text is
                    // skipped there.
                    args.putString("contentType", fileRequest.filetype);
                    args.putString("sortFiles", fileRequest.sortBy);
                }
                if (folderRequest != null) {
                    // Folder sorting comes from the separate folder request and is copied only
                    // when one was saved.
                    args.putString("sortFolders", folderRequest.sortBy);
                }
            }
        }
    }

    @Override
    public void replaceFragment(BaseGallatorFragment fragment) {
        // Every caller of replaceFragment on this activity gets the filter carry-over before the
        // inherited replacement.
        restoreFragmentState(getCurrentFragment(), fragment);
        super.replaceFragment(fragment);
    }

    // Lets the static navigation handler reach the inherited implementation
    private void superReplaceFragment(BaseGallatorFragment fragment) {
        super.replaceFragment(fragment);
    }
}
