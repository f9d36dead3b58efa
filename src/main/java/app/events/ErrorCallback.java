/*
 * Callback that takes an ApiException, or a FileLink with its row number.
 */
package app.events;

import app.api.model.ApiException;
import app.api.model.FileLink;

public interface ErrorCallback {
    void onStart(ApiException exception);
    void onRowChanged(FileLink fileLink, int row);
}
