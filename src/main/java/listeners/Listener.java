/*
 * Callbacks for a user-info request: one for an error, one for a successful UserInfo, and one for
 * completion with a success flag.
 */
package listeners;

import app.api.model.ApiException;
import app.api.model.UserInfo;

public interface Listener {
    void onError(ApiException error);
    void onSuccess(UserInfo info);
    void onComplete(boolean success);
}
