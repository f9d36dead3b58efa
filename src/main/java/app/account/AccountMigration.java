/*
 * Handles the end of one account's migration to token authentication: a failure is logged as a
 * warning, and every processed account increments a completion counter. Once that counter reaches
 * the size of the accounts list, the run is logged with the number migrated and the listener is
 * told the migration finished.
 */
package app.account;

import android.content.Context;

import adapter.ListenerAdapter;

import app.log.Logger;

import migration.MigrationCallback;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountMigration implements MigrationCallback {
    public final AccountStore accountStore;
    public final Context context;
    public final UserInfo account;
    /**
     * The counters are supplied by the caller rather than created here, so several instances can
     * share them; only completedCount is changed in this class.
     */
    public final AtomicInteger migratedCount;
    public final AtomicInteger completedCount;
    public final List accounts;
    public final AccountStore.Listener listener;

    public AccountMigration(AccountStore accountStore, Context context, UserInfo account,
                            AtomicInteger migratedCount, AtomicInteger completedCount,
                            List accounts, AccountStore.Listener listener) {
        this.accountStore = accountStore;
        this.context = context;
        this.account = account;
        this.migratedCount = migratedCount;
        this.completedCount = completedCount;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public void onMigrationFailed(ApiException e) {
        Logger.warn("ExampleApp", "Unable to migrate account " + account.userName + " to new token based authentication.");
        onAccountProcessed();
    }

    public final void onAccountProcessed() {
        // Finally, when no more accounts to migrate.
        if (completedCount.incrementAndGet() >= accounts.size()) {
            Logger.info("ExampleApp", "Finished account migration. Migrated " + migratedCount.get() + " accounts.");
            // The listener is cast to ListenerAdapter, so a non-null listener of any other type
            // throws ClassCastException here.
            if (listener != null) {
                ((ListenerAdapter) listener).onMigrationFinished();
            }
        }
    }
}
