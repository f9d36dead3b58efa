/*
 * Exposes the account-authenticator binder to the system: onBind returns it only for
 * AccountManager.ACTION_AUTHENTICATOR_INTENT and returns null for any other or missing action. The
 * authenticator is created on the first such bind and kept in a static field, so later binds reuse
 * the same instance. Every authenticator callback returns null, so none of them produces a result
 * of its own.
 */
package cz.gallator.app.login.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GallatorAccountAuthenticatorService extends Service {
    /**
     * Static, so it outlives the service instance that created it and keeps a reference to that
     * first service context.
     */
    public static AccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Checked before equals because a bind intent may carry no action.
        if (action != null) {
            if (action.equals(AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
                if (authenticator == null) {
                    authenticator = new AccountAuthenticator(this);
                }
                return authenticator.getIBinder();
            }
        }

        return null;
    }

    /**
     * Inner, non-static class, so each instance also holds a reference to the enclosing service.
     */
    public class AccountAuthenticator extends AbstractAccountAuthenticator {

        public AccountAuthenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }
    }
}
