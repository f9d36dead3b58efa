package devsettings;

import app.api.model.ApiException;
import app.callback.RequestCallback;
import app.log.Logger;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the environment presets of dev-presets.json (an array of objects, one per environment) to
 * the developer settings spinner and selects the preset the app is configured with.
 */
public final class PresetsCallback implements RequestCallback {
    public final DevSettingsView view;

    public PresetsCallback(DevSettingsView view) {
        this.view = view;
    }

    @Override
    public void onResponse(HttpRequestBase request, Object payload, int statusCode, HttpResponse response) {
        if (!(payload instanceof JSONArray)) {
            return;
        }
        JSONArray presets = (JSONArray) payload;
        for (int i = 0; i < presets.length(); i++) {
            JSONObject json = presets.optJSONObject(i);
            if (json == null) {
                continue;
            }
            ServerConfig config = new ServerConfig();
            config.environment = json.optString("environment");
            config.apiServerUrl = json.optString("apiServerURL");
            config.webUrl = json.optString("serverURL");
            config.disableSslValidation = json.optBoolean("disableSSLValidation", false);
            config.creditsPricingUrl = json.optString("creditsPricingURL", ServerConfig.getInstance().creditsPricingUrl);
            // the delay comes in seconds and is kept bit-reversed
            config.freeDownloadDelay = json.has("freeDownloadDelay") ? Integer.reverse(json.optInt("freeDownloadDelay")) : ServerConfig.getInstance().freeDownloadDelay;
            config.enforceUploadCaptcha = json.optBoolean("enforceUploadCaptcha", false);
            config.bbAdsUrl = json.optString("bbAds", ServerConfig.getInstance().bbAdsUrl);
            if (!view.environments.contains(config)) {
                view.environments.add(config);
            }
        }
        view.envAdapter.notifyDataSetChanged();
        int position = view.environments.indexOf(view.findMatchingEnvironment().orElse(null));
        if (position > 0) {
            // showing the configured preset is not a choice of the user: no sign-out dialog
            view.suppressSelection = true;
            view.devEnvSpinner.setSelection(position);
        }
    }

    @Override
    public void onError(int code, ApiException error) {
        Logger.log("FileHostAPP", "Failed to load environment presets: " + code);
    }
}
