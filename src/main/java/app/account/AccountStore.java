/*
 * Keeps user accounts in the app preferences as one JSON string per account, keyed by a value
 * derived from the login. A JSON object stored under account_indices lists the stored accounts by
 * its keys. saveAccount and removeAccount write the account entry first and then update that
 * index, loadAccount parses one entry back into a UserInfo, and listAccounts walks the index keys
 * through loadAccount. Errors inside the try blocks are printed and logged in place rather than
 * rethrown.
 */
package app.account;

import android.content.Context;

import cz.gallator.app.GallatorApplication;

import cz.gallator.app.utils.prefs.Preferences;
import cz.gallator.app.utils.prefs.PrefsProvider;

import app.log.Logger;

import app.api.model.UserInfo;

import app.ui.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stores user accounts.
 */
public class AccountStore {

    /**
     * Returns null for a null context; otherwise hands back the trackingManager field of the
     * application object found through the context.
     */
    public static AccountStore getInstance(Context context) {
        if (context == null) return null;
        final GallatorApplication gallatorApplication = GallatorApplication.getApp(context);
        return gallatorApplication.trackingManager;
    }

    public void saveAccount(Context context, UserInfo account) {
        if (context == null || account == null) {
            return;
        }

        // The login is the storage name, userId is stringified, and the name field is stored under
        // user_token; a null login stops the save before anything is written.
        String userName = account.login;
        String userId = String.valueOf(account.userId);
        String userToken = account.name;

        if (userName == null) {
            return;
        }

        try {
            Preferences preferences = PrefsProvider.getPreferences(context);
            if (preferences != null) {
                String id = FileSizeFormatter.toKey(userName);
                // An existing entry under the same key is left untouched, so saving an account
                // whose login is already stored writes nothing, neither the entry nor the index.
                UserInfo existingAccount = loadAccount(context, id);

                if (existingAccount == null) {
                    JSONObject jsonAccount = new JSONObject();
                    jsonAccount.putOpt("user_name", userName);
                    jsonAccount.putOpt("user_account_id", userId);
                    jsonAccount.putOpt("user_token", userToken);
                    Preferences.Editor editor = preferences.edit();
                    editor.putString(id, jsonAccount.toString());
                    // The entry is committed before the index is touched; if the index update then
                    // fails, the entry stays stored but listAccounts will not find it.
                    editor.commit();

                    if (id != null && id.length() >= 1) {
                        try {
                            Preferences prefs = PrefsProvider.getPreferences(context);
                            if (prefs != null) {
                                JSONObject index = loadAccountIndex(context);
                                if (index != null) {
                                    // Only the index keys are read back by listAccounts; the value
                                    // stored with each key is never looked at.
                                    index.putOpt(id, "");
                                    Preferences.Editor editor1 = prefs.edit();
                                    editor1.putString("account_indices", index.toString());
                                    editor1.commit();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    public void removeAccount(Context context, UserInfo account) {
        if (context == null || account == null) return;
        Preferences preferences = PrefsProvider.getPreferences(context);
        if (preferences == null) return;
        try {
            // The key is derived from the login the same way as in saveAccount, so an account is
            // found only if its login is unchanged.
            String id = FileSizeFormatter.toKey(account.login);
            Preferences.Editor editor = preferences.edit();
            editor.remove(id);
            editor.commit();
            // The order mirrors saveAccount: the entry goes first, then the key is dropped from
            // account_indices and the whole index is rewritten.
            if (id != null && id.length() >= 1) {
                try {
                    Preferences prefs = PrefsProvider.getPreferences(context);
                    if (prefs != null) {
                        JSONObject index = loadAccountIndex(context);
                        if (index != null) {
                            index.remove(id);
                            Preferences.Editor editor1 = prefs.edit();
                            editor1.putString("account_indices", index.toString());
                            editor1.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Returns null for a null or empty id, for an id with no stored string, and for data that does
     * not parse as a JSON object, since the failed cast is caught like any parse error.
     */
    public final UserInfo loadAccount(Context context, String id) {
        try {
            if (id != null && id.length() > 0) {
                Preferences preferences = PrefsProvider.getPreferences(context);
                if (preferences != null) {
                    String data = preferences.getString(id, null);
                    if (data != null) {
                        try {
                            JSONTokener tokener = new JSONTokener(data);
                            JSONObject jsonAccount = (JSONObject) tokener.nextValue();
                            String userId = jsonAccount.optString("user_account_id");
                            // Fields are read with optString, so a missing field yields a default
                            // value rather than an exception; saveAccount writes no user_password
                            // key.
                            return new UserInfo(
                                    userId,
                                    jsonAccount.optString("user_name"),
                                    jsonAccount.optString("user_password"),
                                    jsonAccount.optString("user_token"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return null;
    }

    public List<UserInfo> listAccounts(Context context) {
        List<UserInfo> accounts = new ArrayList<>();

        // List accounts
        JSONObject index = loadAccountIndex(context);
        // Index keys whose entry is missing or unreadable are skipped, so the result can be
        // shorter than the index; it is empty, not null, when there is no index.
        if (index != null && index.length() > 0) {
            Iterator<String> iterator = index.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UserInfo account = loadAccount(context, key);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }

        return accounts;
    }

    /**
     * Returns null only when no preferences are available; a missing or unparseable index yields a
     * new empty JSONObject, which callers then fill and write back under account_indices.
     */
    public final JSONObject loadAccountIndex(Context context) {
        Preferences preferences = PrefsProvider.getPreferences(context);
        JSONObject jSONObject = null;
        if (preferences != null) {
            String value = preferences.getString("account_indices", null);
            if (value != null) {
                try {
                    JSONTokener tokener = new JSONTokener(value);
                    jSONObject = (JSONObject) tokener.nextValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
        }
        return jSONObject;
    }

    public UserInfo getDefaultAccount(Context context) {
        // Try to load default account
        Preferences prefs = PrefsProvider.getPreferences(context);
        if (prefs != null) {
            // The stored default id goes straight to loadAccount, which returns null when the key
            // is absent.
            String accountId = prefs.getString("default_account", null);
            return loadAccount(context, accountId);
        }
        return null;
    }

    /**
     * Declares no methods; AccountMigration casts its listener of this type to ListenerAdapter
     * before calling it.
     */
    public interface Listener {

    }
}
