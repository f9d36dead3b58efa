/*
 * Callback that takes an ApiException or an integer progress value.
 */
package app.events;

import app.api.model.ApiException;

public interface StatusCallback {
    void onStart(ApiException exception);
    void onProgress(int progress);
}
