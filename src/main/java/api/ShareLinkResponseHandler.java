/*
 * Handles the reply to a share-link call. It reads the privacy mode, private and public slugs,
 * public URL, status and confirmation time from the JSON object. It then reports success to the
 * ResultCallback with an EmptyResponse and the response code. Failures are passed on as the
 * ApiException with null items.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.EmptyResponse;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

import util.JsonUtils;

public class ShareLinkResponseHandler extends JsonCallback {
    public final ResultCallback callback;

    @Override
    public void onSuccess(HttpRequestBase request, Object response, int responseCode, HttpResponse headers) {
        JSONObject json = (JSONObject) response;

        EmptyResponse emptyResponse = new EmptyResponse();

        // A null body skips the reading but still reports success.
        if (json != null) {
            String privacyMode = json.optString("privacy");
            String privSlug = JsonUtils.optNullableString(json, "private_slug");
            String pubSlug = JsonUtils.optNullableString(json, "public_slug");
            String pubUrl = JsonUtils.optNullableString(json, "public_url");
            String status = json.optString("status");
            String confirmedAt = json.optString("confirmed_at");
        }

        // The callback gets the EmptyResponse whether or not a body was present.
        if (this.callback != null) {
            this.callback.onSuccess(emptyResponse, responseCode);
        }
    }

    @Override
    public void onFailure(int responseCode, Object apiException) {
        if (callback != null) {
            callback.onFailure(null, (ApiException) apiException);
        }
    }

    public ShareLinkResponseHandler(final UploadApi service, final ResultCallback listener) {
        this.callback = listener;
    }
}
