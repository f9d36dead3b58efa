package api.callback;

import app.api.model.ApiException;
import app.api.model.FileLink;

/**
 * Receives a file's download link with the status, or the error.
 */
public interface ErrorCallback {
    void onSuccess(FileLink link, int status);

    void onError(ApiException error);
}
