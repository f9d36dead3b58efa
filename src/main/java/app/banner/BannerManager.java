/*
 * Holds the application-wide banner configuration, which stays null until a load succeeds, and
 * decides from a stored timestamp whether enough time has passed since the user last hid a banner.
 */
package app.banner;

import android.content.Context;
import android.util.Log;

import cz.gallator.app.GallatorApplication;
import cz.gallator.app.utils.prefs.PrefsUtils;

import app.ui.FileSizeFormatter;

public class BannerManager {
	public BannerConfig config = null;
	/**
	 * Returns the single instance kept on the application object, or null for a null context.
	 */
	public static BannerManager fromContext(Context context) {
		if (context == null) {
			return null;
		}
		return GallatorApplication.getApp(context).adConfig;
	}

	public boolean isHiddenBannerDelayPassed(final Context context) {
		// With no config loaded, the banner is treated as still hidden.
		if (config == null) {
			return false;
		}
		final long lastHidden = (long) PrefsUtils.getLong(context, "userHiddenBannerLastTimestamp");
		// A missing or non-positive timestamp means the user never hid a banner.
		if (lastHidden <= 0) {
			return true;
		}
		final long now = FileSizeFormatter.currentUnixTime();
		final long elapsed = now - lastHidden;
		Log.d("StorageAPP", "BBAdFactory d: " + elapsed);
		// Example: delay 172800, hidden at 1000, now 200000 gives elapsed 199000, which returns
		// true.
		return elapsed >= config.hiddenBannerDelay;
	}
}
