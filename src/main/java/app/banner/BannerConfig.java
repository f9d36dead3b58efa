/*
 * Holds banner settings with defaults; BannerConfigCallback overwrites them from server JSON, and
 * BannerManager compares hiddenBannerDelay (48×60×60 = 172800) against elapsed time.
 */
package app.banner;

import java.util.HashSet;

public class BannerConfig {
	public String bannerCode = "";
	public long hiddenBannerDelay = 48 * 60 * 60L;
	public long refreshBannerInterval = 60L;
	public boolean openInWebView = false;
	public final HashSet<String> enabledScreens = new HashSet<>();
}
