/*
 * Session callback that carries files picked before the session existed. When the session is ready
 * it stores the token and batch slug on the host and resets the host's per-session state. Only
 * then does it add the files, so each item gets the new values. Errors go to the host's session
 * error dialogs.
 */
package app.upload;

import app.api.model.ApiException;

import java.util.ArrayList;

public class UploadSessionListener implements UploadCallbacks {

    public final UploadFragment host;
    public final ArrayList pendingUris;

    public UploadSessionListener(final UploadFragment host, final ArrayList paths) {
        this.host = host;
        this.pendingUris = paths;
    }

    @Override
    public void onSessionReady(final String baseUrl, final String slug) {
        this.host.uploadToken = baseUrl;
        this.host.uploadLink = slug;

        this.host.uploadStarted = false;
        this.host.completedItems.clear();
        this.host.inProgressItems.clear();
        // This must come after the fields above are set, because addFiles copies uploadToken and
        // uploadLink into each new item.
        this.host.addFiles(this.pendingUris);
    }

    @Override
    public void onError(int errorCode, final ApiException error) {
        this.host.onError(errorCode, error);
    }
}
