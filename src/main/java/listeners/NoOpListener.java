/*
 * Listener whose three callbacks do nothing, for callers that must pass a listener but ignore the
 * outcome.
 */
package listeners;

import app.api.model.ApiException;
import app.api.model.UserInfo;

public class NoOpListener implements Listener {
    @Override
    public void onError(ApiException e) {

    }

    @Override
    public void onSuccess(UserInfo info) {

    }

    @Override
    public void onComplete(boolean success) {

    }
}
