/*
 * Completes one step of an account migration. A session-token reply is written into the captured
 * UserInfo. The migration then replaces the account's stored credentials with that user, counts
 * the step and starts the next one. Errors, including an exception while parsing, end the step
 * through AccountMigration.onMigrationFailed.
 */
package api;

import callbacks.JsonCallback;
import api.callback.MigrationCallback;
import app.account.AccountMigration;
import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.log.Logger;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.Objects;

import org.json.JSONObject;

/**
 * TokenResponseHandler
 * Handles the session token response.
 */
public class TokenResponseHandler extends JsonCallback {
    public final UserInfo user;
    public final MigrationCallback callback;

    @Override
    public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
        JSONObject json = (JSONObject) data;

        UserInfo userInfo = this.user;
        // The user must be non-null; a null user throws before the reply is read.
        Objects.requireNonNull(userInfo);
        if (json != null) {
            try {
                String tokenId = json.optString("token_id");
                // The token id replaces the user's name.
                userInfo.name = tokenId;

                String tokenValidity = json.optString("token_validity_interval");

                JSONObject userInfoJson = json.optJSONObject("session");
                // parseJson receives null when the session object is absent.
                userInfo.parseJson(userInfoJson);
            } catch (Exception e) {
                Logger.logException(e);
                onFailure(responseCode, ApiException.fromCode(-1));
                return;
            }
        }

        // A null body skips parsing but still completes the migration step with the unchanged
        // user.
        if (this.callback != null) {
            UserInfo migratedUser = this.user;
            // The callback is expected to be an AccountMigration.
            AccountMigration migration = (AccountMigration) this.callback;
            // Credentials are removed before the user is saved; then the count goes up and
            // migrateNext moves on.
            migration.accountStore.removeCredentials(migration.account, migration.credentials);
            migration.accountStore.saveUser(migration.account, migratedUser);
            migration.migratedCount.incrementAndGet();
            migration.migrateNext();
        }
    }

    @Override
    public void onFailure(int responseCode, Object data) {
        ApiException apiException = (ApiException) data;

        if (this.callback != null) {
            ((AccountMigration) callback).onMigrationFailed(apiException);
        }
    }

    public TokenResponseHandler(final UserService s, final UserInfo user, final MigrationCallback listener) {
        this.user = user;
        this.callback = listener;
    }
}
