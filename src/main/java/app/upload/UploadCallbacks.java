/*
 * Callbacks for an upload session that becomes ready or fails.
 */
package app.upload;

import app.api.model.ApiException;

public interface UploadCallbacks {

    void onSessionReady(String baseUrl, String slug);

    void onError(int code, final ApiException error);

}
