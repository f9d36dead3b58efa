/*
 * Handles the common-settings request. On success it copies the JSON upr_web value into the shared
 * settings object. It calls the callback on success and on failure alike, so waiting code
 * continues either way.
 */
package app.settings;

import app.api.model.ApiException;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import callbacks.JsonCallback;

import app.log.Logger;

import org.json.JSONObject;

public class CommonSettingsRequestHandler extends JsonCallback {
    public final CommonSettings.Callback callback;
    public final CommonSettings settings;

        public CommonSettingsRequestHandler(CommonSettings settings2, CommonSettings.Callback callback2) {
            this.settings = settings2;
            this.callback = callback2;
        }

    @Override
        public void onSuccess(HttpRequestBase request, Object content, int statusCode, HttpResponse response) {
            if (content instanceof JSONObject) {
                // A missing key gives an empty string. A body that is not a JSONObject leaves the
                // previous value in place.
                this.settings.webUploadUrl = ((JSONObject) content).optString("upr_web", "");
            }

            if (this.callback != null) {
                this.callback.onSettingsLoaded();
            }
        }

    @Override
        public void onFailure(int statusCode, Object error) {
            // error must be an ApiException or null, because of the cast. Any other type throws
            // before the callback runs.
            Logger.log("SampleHostApp", "Failed to load common settings: " + statusCode + ", " + ((ApiException) error));
            if (this.callback != null) {
                this.callback.onSettingsLoaded();
            }
        }

}
