/*
 * Base activity that wraps a subclass layout with a sliding drawer holding menu buttons, an
 * account header and an account switcher. onCreate calls setupContent first, then looks up the
 * drawer views and wires each menu button to handleMenuItem. It also fills the account list and
 * registers the activity as an account listener, which onDestroy undoes. Adding and switching
 * accounts go through runAfterAccountCheck, which confirms and then stops running downloads, and
 * logout goes through cancelDownloads. The account manager's callbacks, onAccountChanged and
 * onAccountRemoved, rebuild the header and the list. The drawer toggle is created only in
 * MainMenuActivity, so every use of drawerToggle checks it for null.
 */
package cz.gallator.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import cz.gallator.app.R;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.credits.BuyCreditsActivity;
import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.downloads.list.DownloadedFilesActivity;
import cz.gallator.app.files.myfiles.MyFilesListActivity;
import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.mainmenu.MainMenuActivity;
import cz.gallator.app.messages.MessagesActivity;
import cz.gallator.app.settings.SettingsActivity;
import cz.gallator.app.upload.v2.UploadFilesActivity;
import cz.gallator.app.web.WebViewActivity;

import base.ui.common.helper.log.AppLog;

import lib.client.core.AppSettings;
import lib.client.core.update.UpdateChecker;
import lib.client.core.util.CheckedItemsUtil;
import lib.client.core.login.SwitchAccountSession;
import lib.client.core.transfer.download.DownloadService;
import lib.client.core.files.favorites.FavoritesHolder;
import lib.client.core.account.Account;
import lib.client.core.account.AccountManager;
import lib.client.core.account.SwitchAccountCallback;
import lib.client.core.account.SwitchAccountTask;
import lib.client.core.account.store.AccountStore;
import lib.client.core.account.listener.AccountListener;
import lib.client.core.api.client.ApiClient;

import java.util.List;
import java.util.Locale;

/**
 * Activity with a sliding navigation drawer that holds the main menu buttons
 * and the account switcher.
 */
@Deprecated
public abstract class ActivityWithNavigationDrawer extends AppCompatActivityUT implements AccountListener {
    public d.b.k.a actionBar;
    public DrawerLayout drawerLayout;
    /**
     * Filled only by updateAccountInfo, which shows either the account's name and credit or the
     * not-logged text with zero credit.
     */
    public TextView userName, userCredit;

    /**
     * Passed to LoginActivity when adding an account and matched in onActivityResult to pick out
     * that result.
     */
    public static final int LOGIN_REQUEST_CODE = 22132;

    /**
     * These may be null if the layout lacks them, so refreshAccounts and setAccountsExpanded check
     * each one before use.
     */
    public LinearLayout accountsContainer, accountsInfoContainer, menuButtonsContainer;
    public ImageView dropdownIcon;
    /**
     * Flipped on every click of the current-account header; false means the menu buttons show and
     * the account list is hidden.
     */
    public boolean accountsExpanded = false;
    /**
     * Stays null in every activity other than MainMenuActivity.
     */
    public d.r.a.a drawerToggle; // MainMenu only, toggles the icon on the action bar

    /** True if this activity is instance of MainMenuActivity */
    public final boolean isMainMenu = (this instanceof MainMenuActivity);

    /** Gravity for opening/closing menu */
    public int drawerGravity = Gravity.LEFT;

    /**
     * Hook for subclasses to set up their content before the action bar and drawer are looked up.
     */
    public void setupContent() {}

    /**
     * Toggles drawerLayout - opens menu side if closed, vice versa.
     */
    public void toggleDrawer() {
        // Force close
        if (drawerLayout.e(drawerGravity)) {
            drawerLayout.a(drawerGravity);
        } else {
            // Force open
            drawerLayout.g(drawerGravity);
        }
    }

    //------------------------------------------------
    // Activity Overrides
    //------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById below, because the subclass installs the layout here.
        // If drawer_layout, the menu buttons or the account views are missing, the lookups return
        // null and the listener calls below throw.
        setupContent();

        actionBar = p();
        userName = (TextView) findViewById(R.id.user_name);
        userCredit = (TextView) findViewById(R.id.user_credit);

        // The credit button opens a fixed payment page in WebViewActivity.
        findViewById(R.id.check_credit).setOnClickListener(v ->
                  WebViewActivity.start(ActivityWithNavigationDrawer.this,
                        "https://files.example/platby?utm_source=mobilniaplikace&utm_medium=nastaveni&utm_campaign=mobilniaplikace"));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (isMainMenu) { // Toggle only in MainMenu

            drawerToggle = new d.r.a.a(this, drawerLayout, R.drawable.ic_home_button,
                    R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void a(View drawerView, float slideOffset) {
                    // Swap the home icon for a back icon while the drawer slides open
                    if (actionBar != null) {
                        // The icon switches at a slide offset of 0.05. For example, an offset of
                        // 0.03 keeps the home icon, while 0.2 shows the back icon.
                        actionBar.a(slideOffset <= 0.05f ? R.drawable.ic_home_button : R.drawable.ic_back_button);
                    }
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }

        if (actionBar != null) {
            actionBar.c(true);
            actionBar.f(true);
        }

        // Setup buttons
        findMenuButton(R.id.menu_home);
        // Each id must exist in the layout, since findMenuButton sets a listener on the view
        // without a null check.
        findMenuButton(R.id.menu_upload_files);
        findMenuButton(R.id.menu_downloaded_files);
        findMenuButton(R.id.menu_my_files);
        findMenuButton(R.id.menu_favorite_files);
        findMenuButton(R.id.menu_sms_credit);
        findMenuButton(R.id.menu_buy_credit);
        findMenuButton(R.id.menu_messages);
        findMenuButton(R.id.menu_settings);
        findMenuButton(R.id.menu_updates);

        // When the hideCredit setting is on, the whole credit block is removed from the header
        // layout.
        if (AppSettings.hideCredit.isEnabled(this)) {
            findViewById(R.id.credit_container).setVisibility(View.GONE);
        }

        View currentAccount = findViewById(R.id.current_account_container);
        accountsInfoContainer = (LinearLayout) findViewById(R.id.accounts_info_container);
        accountsContainer = (LinearLayout) findViewById(R.id.accounts_container);
        menuButtonsContainer = (LinearLayout) findViewById(R.id.menu_buttons_container);
        dropdownIcon = (ImageView) findViewById(R.id.dropdown);

        // Expanding menu
        currentAccount.setOnClickListener(v -> {
            // Flipping the field and passing it on keeps the stored state and the visible
            // containers in step.
            accountsExpanded = !accountsExpanded;
            setAccountsExpanded(accountsExpanded);
        });

        // Fill accounts
        setAccountsExpanded(false);
        // Builds the list once at start; after that it is rebuilt by the account callbacks and by
        // a successful login result.
        refreshAccounts();

        // Add another account
        findViewById(R.id.add_account).setOnClickListener(v -> runAfterAccountCheck(v1 ->
                        LoginActivity.startForResult(ActivityWithNavigationDrawer.this, LOGIN_REQUEST_CODE))
        );

        // Logout
        findViewById(R.id.logout).setOnClickListener(v -> {
            // Logout cancels downloads directly, without the confirmation that
            // runAfterAccountCheck shows. It passes a null callback and true, whereas an account
            // switch passes a SwitchAccountCallback and false.
            AccountManager sm = AccountManager.getInstance((Context) this);

            if (sm != null) {
                // Cancel all downloads
                cancelDownloads();
                // Logout
                sm.logout(ActivityWithNavigationDrawer.this, null /* current user */, true);
            }
        });

        // Get current user
        AccountManager sm = AccountManager.getInstance((Context) this);
        if (sm != null) {
            // Registers for account callbacks; onDestroy removes the activity again so the
            // manager's list does not keep it after destruction.
            sm.listeners.add(this);
        }
        // With no manager, the header falls back to the not-logged state.
        Account user = sm != null ? sm.currentAccount : null;

        updateAccountInfo(user);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null)
            drawerToggle.b();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The hardware menu key opens or closes the drawer and is consumed, so it never reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            if (!drawerToggle.d) {
                drawerToggle.a();
            }
            drawerToggle.e = d.i.f.a.c(drawerToggle.a, drawerToggle.g);
            drawerToggle.b();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item; outside the main menu it is null
        // and every item goes to the superclass.
        if (drawerToggle != null)
            if (drawerToggle.a(item))
                return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST_CODE) {
            // The list is rebuilt only when the login returned OK and carries a non-null
            // requested_account extra; cancelled or empty results change nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Check for requested account
                Account account = (Account) data.getSerializableExtra("requested_account");
                if (account != null) {
                    refreshAccounts();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AccountManager sm = AccountManager.getInstance((Context) this);
        if (sm != null) {
            sm.listeners.remove(this);
        }
    }

    /**
     * Called if back button pressed
     */
    @Override
    public void onBackPressed() {
        // Close drawer instead of closing this activity, if the sliding menu is opened.
        if (drawerLayout.e(drawerGravity)) {
            drawerLayout.a(drawerGravity);
        } else {
            super.onBackPressed();
        }
    }

    //--------------------------------------------------------------------------------------------
    // ACCOUNTS
    //--------------------------------------------------------------------------------------------

    public final void refreshAccounts() {
        // If there is no store, the method returns before hiding the progress dialog or touching
        // the list.
        AccountStore store = AccountStore.getInstance(this);
        if (store == null)
            return;

        List<Account> accounts = store.getAccounts(this);

        // Dismisses the loading dialog that an account switch shows, so the refresh triggered by
        // onAccountChanged ends it.
        hideProgressDialog();
        // Clear accounts container
        if (accountsContainer != null)
            accountsContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        Account current = AccountManager.getInstance((Context) this).currentAccount;
        String currentAccountName = current != null ? current.name : null;
        // The list holds only the other accounts: null entries and the entry whose name matches
        // the current account are skipped. For example, with stored accounts A, B and C and B
        // current, rows are built for A and C.
        for (Account account : accounts) {
            if (account == null)
                continue;

            if (currentAccountName != null &&
                    currentAccountName.equals(account.name))
                continue;

            // Each row is inflated without a parent and then appended to accountsContainer.
            View v = inflater.inflate(R.layout.sliding_menu_frame_account_template, null);
            TextView accountTextView = (TextView) v.findViewById(R.id.account);
            accountTextView.setText(account.name);
            // Clicking a row runs the switch through runAfterAccountCheck, so active downloads are
            // confirmed first and cancelled after the switch starts.
            accountTextView.setOnClickListener(v1 -> runAfterAccountCheck(v2 -> {
                AccountManager sm = AccountManager.getInstance((Context) this);
                if (sm != null) {
                    String ACCOUNT_NAME = account.name;
                    // Switching account stuff
                    final SwitchAccountSession SESSION = new SwitchAccountSession(ActivityWithNavigationDrawer.this);
                    if (ACCOUNT_NAME != null) {
                        // Get account
                        AccountStore store1 = AccountStore.getInstance(this);
                        // The account is looked up by name again at click time. If it has left the
                        // store since the list was built, only a warning is logged.
                        Account account1 = store1.findAccount(this, ACCOUNT_NAME);
                        if (account1 == null) {
                            AppLog.warn("FileClient", "Desired account to switch not found...");
                        } else {
                            // Switch account
                            final SwitchAccountCallback CALLBACK = new SwitchAccountCallback(sm, this, account1, SESSION);
                            // The switch is carried out as a logout with a SwitchAccountCallback,
                            // which holds the target account and the session.
                            sm.logout(ActivityWithNavigationDrawer.this, CALLBACK, false);
                        }
                    }
                }

                // The loading dialog cannot be cancelled and stays up until refreshAccounts hides
                // it.
                showProgressDialog(R.string.login_loading);
                setProgressDialogCancelable(false);
            }));

            if (accountsContainer != null)
                accountsContainer.addView(v);
        }
    }

    public final void updateAccountInfo(Account account) {
        // A null account shows the not-logged label and the credit formatted from zero.
        if (account == null) {
                userName.setText(getString(R.string.not_logged));
                userCredit.setText(CheckedItemsUtil.formatCredit(0L));
            } else {
                userName.setText(account.name);
                userCredit.setText(account.getCreditText(this));
            }
    }

    public final void runAfterAccountCheck(final View.OnClickListener listener) {

        // Ask first if downloads are running
        boolean cancelMessageNeeded = false;
        DownloadService downloadService = DownloadService.getInstance(this);
        // With no DownloadService instance, no confirmation is needed and the action runs at once.
        cancelMessageNeeded = downloadService != null
                && downloadService.hasActiveDownloads(false);

        // Of the two listeners given to the confirmation, the first does nothing and the second
        // runs the action. The listener always receives a null View, so it must not use its
        // argument.
        if (cancelMessageNeeded) {
            // Show cancel prompt
            AppLog.showConfirmation(this, R.string.switch_of_account_will_pause_all_downloads,
                (dialog, which) -> {
                    // Do nothing
                },
                (dialog, which) -> {
                    // Run the action, then cancel downloads
                    if(listener != null) listener.onClick(null);
                    // Downloads are cancelled only after the action has started, and only when the
                    // user picks the proceeding choice.
                    cancelDownloads();
                });
        } else {
            // Run the action, then cancel downloads
            if (listener != null) listener.onClick(null);
            // With no active downloads, cancelDownloads still runs after the action.
            cancelDownloads();
        }

    }

    public final void cancelDownloads() {
        DownloadService downloadService = DownloadService.getInstance(this);
        if (downloadService != null) {
            // Stop all downloads
            downloadService.stopDownloads(2009);
            downloadService.stopIfIdle();
        }
    }

    public final void setAccountsExpanded(boolean expanded) {

        if (accountsInfoContainer != null) {
            // The account list and the menu buttons are shown one at a time; the dropdown icon is
            // turned 180 degrees while the list is open.
            accountsInfoContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (menuButtonsContainer != null) {
            menuButtonsContainer.setVisibility(expanded ? View.GONE : View.VISIBLE);
        }

        if (dropdownIcon != null) {
            dropdownIcon.setRotation(expanded ? 180 : 0);
        }
    }

    //--------------------------------------------------------------------------------------------
    /** Finds, returns and register button to onClick listener. */
    public final View findMenuButton(int id) {
        View view = findViewById(id);
        // The shared listener dispatches on the clicked view's id, so handleMenuItem must handle
        // every id registered here.
        view.setOnClickListener(v -> handleMenuItem(v.getId()));

        return view;
    }

    /**
     * Called when one of menu buttons is pressed.
     */
    public void handleMenuItem(int buttonId) {
        if (buttonId == R.id.menu_home) {
            // In the main menu itself, Home only closes the drawer. Elsewhere it starts the main
            // menu with clear-top and finishes this activity.
            if (!(this instanceof MainMenuActivity)) {
                MainMenuActivity.startClearTop(this);
                finish();
            }
        } else if (buttonId == R.id.menu_upload_files) {
            UploadFilesActivity.start((Activity) this);
        } else if (buttonId == R.id.menu_downloaded_files) {
            DownloadedFilesActivity.start((Context) this);
        } else if (buttonId == R.id.menu_my_files) {
            // A null folder opens the user's top-level file list.
            MyFilesListActivity.startFolder(this, null);
        } else if (buttonId == R.id.menu_favorite_files) {
            // Favorite root folder
            FavoritesHolder favorites = ApiClient.getInstance(this).favorites.holder;
            // If the favorites holder is not loaded yet, nothing opens, but the drawer is still
            // toggled below.
            if (favorites != null) {
                MyFilesListActivity.startFolder(this, favorites.rootFolder);
            }
        } else if (buttonId == R.id.menu_buy_credit) {
            // Opens the credit list with a fixed web address for the credit page.
            CreditListActivity.start(this, "https://files.example/kredit?utm_source=mobilniaplikace&utm_medium=menu&utm_campaign=mobilniaplikace");
        } else if (buttonId == R.id.menu_sms_credit) {
            BuyCreditsActivity.start((Activity) this);
        } else if (buttonId == R.id.menu_messages) {
            MessagesActivity.start((Context) this);
        } else if (buttonId == R.id.menu_settings) {
            SettingsActivity.start((Context) this);
        } else if (buttonId == R.id.menu_updates) {
            GallatorApplication application = GallatorApplication.from(this);
            UpdateChecker checker = application.getUpdateChecker();
            // The update branch returns without toggling the drawer; the message dialogs below
            // toggle it when dismissed. onUpdateAvailable and a null error leave the drawer as it
            // is.
            checker.check(this, new UpdateChecker.UpdateCallback() {
                @Override
                public void onNoUpdateNeeded(final int currentVersion, int serverVersion) {
                    // Builds three lines: the not-needed message, then a current-version line and
                    // an update-version line. For example, versions 12 and 14 give a label
                    // followed by 12 and a label followed by 14.
                    String text = String.format(Locale.US, "%s\n%s: %d\n%s: %d",
                            getString(R.string.update_not_needed),
                            getString(R.string.current_version), currentVersion,
                            getString(R.string.update_version), serverVersion);
                    AppLog.showMessage(ActivityWithNavigationDrawer.this, text,
                            (dialog, which) -> toggleDrawer());
                }

                @Override
                public void onError(Exception e) {
                    // A null exception shows no message and leaves the drawer untouched.
                    if (e == null)
                        return;

                    String error = String.format(Locale.US, "%s\n%s",
                            getString(R.string.unable_to_retrieve_update_info), e.getMessage());
                    AppLog.showMessage(ActivityWithNavigationDrawer.this, error,
                            (dialog, which) -> toggleDrawer());
                }

                @Override
                public void onUpdateAvailable() {
                }
            });
            // The drawer is toggled once the update dialog is dismissed
            return;
        }
        else {
            // Default - Do nothing
            AppLog.warn("FileClient", "Unknown sliding menu button touched" + buttonId);
        }

        // Close menu drawer
        toggleDrawer();
    }

    @Override
    public void onAccountChanged(Account newAccount) {
        // After a switch, the header and the list of other accounts are rebuilt for the new
        // current account. A SwitchAccountTask is then queued on the ApiClient, and the favorites
        // are reloaded for that account.
        updateAccountInfo(newAccount);

        // Some accounts refresh
        refreshAccounts();
        AccountManager sm = AccountManager.getInstance((Context) this);
        if (sm != null)
            ApiClient.getInstance(this).taskQueue.enqueue(new SwitchAccountTask(sm));
        ApiClient.getInstance(this).favorites.reload((Context) this);
    }

    @Override
    public void onAccountRemoved(Account removedAccount) {
        // Some accounts refresh
        refreshAccounts();

        // The current account is shown in the header; the list is refreshed both before and after
        // this.
        AccountManager sm = AccountManager.getInstance((Context) this);
        // The header is taken from the manager's current account after removal, or shows the
        // not-logged state when there is no manager.
        updateAccountInfo(sm != null ? sm.currentAccount : null);

        // Some accounts refresh
        refreshAccounts();
    }

}
