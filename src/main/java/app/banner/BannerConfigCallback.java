/*
 * Parses the banner configuration response into a fresh BannerConfig on the shared BannerManager;
 * absent keys keep the defaults, and failures are only logged.
 */
package app.banner;

import android.util.Log;

import app.api.model.ApiException;
import callbacks.JsonCallback;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerConfigCallback extends JsonCallback {
	public final BannerManager manager;

	public BannerConfigCallback(BannerManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(HttpRequestBase request, Object data, int statusCode, HttpResponse response) {
		// Any other payload leaves the manager's existing config untouched.
		if (data instanceof JSONObject) {
			// A new object each time, so screens from an earlier load never carry over.
			manager.config = new BannerConfig();
			BannerConfig config = manager.config;
			JSONObject json = (JSONObject) data;
			config.bannerCode = json.optString("bannerCode", config.bannerCode);
			config.hiddenBannerDelay = json.optLong("hiddenBannerDelay", config.hiddenBannerDelay);
			config.refreshBannerInterval = json.optLong("refreshBannerInterval", config.refreshBannerInterval);
			config.openInWebView = json.optBoolean("openInWebView", config.openInWebView);
			JSONArray screens = json.optJSONArray("bannerEnabledScreens");
			if (screens != null) {
				for (int i = 0; i < screens.length(); i++) {
					// Screens are collected into a set, so duplicates are stored once.
					config.enabledScreens.add(screens.optString(i));
				}
			}
		}
	}

	@Override
	public void onFailure(int errorCode, Object data) {
		// Assumes failure data is always an ApiException.
		ApiException ex = (ApiException) data;
		Log.e("StorageAPP", "Failed to load ad config: " + errorCode + ", " + ex);
	}
}
