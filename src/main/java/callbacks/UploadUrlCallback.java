package callbacks;

import app.api.model.ApiException;

/** Receives the upload URL and the batch's private slug, or the failure to get them. */
public interface UploadUrlCallback {
    void onSuccess(String uploadUrl, String privateSlug);

    void onFailure(int requestId, ApiException error);
}
