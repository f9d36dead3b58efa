package app.session;

import update.AppVersionBase;

/**
 * Told when an update check has finished, whatever its outcome.
 */
public interface UpdateCallback extends AppVersionBase.Callback {
    void onFinished();
}
