/*
 * Login screen. onCreate marks the first session as over and recolors the status bar. onCreateView
 * wires the subtitle tap counter that opens developer settings, connects the register, login and
 * lost-password buttons to LoginFormClickListener with kinds 0, 1 and 2, and adds a
 * LoginKeyListener for Enter on the login button. It also builds the terms sentence with a
 * clickable link and prewarms custom tabs for that link. The fragment is the Listener passed to
 * sign-in: it forwards each result to the host activity when that activity implements Listener.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.model.ApiException;
import app.api.model.UserInfo;
import app.session.AppConfig;
import app.ui.FileSizeFormatter;
import listeners.Listener;

import analytics.Analytics;
import cz.gallator.app.R;
import cz.gallator.app.GallatorApplication;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.settings.dev.DevSettingsActivity;
import app.log.Logger;
import tabs.CustomTabsHelper;
import tracking.AnalyticsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class LoginFormFragment extends Fragment implements Listener {
	public static final int ZERO_FLAG = 0;
	/**
	 * Makes start_screen_viewed fire once per fragment instance; the field is not saved to
	 * instance state.
	 */
	public boolean startScreenViewed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		String configName = AppConfig.NAME;
		// The default is true, so a missing key counts as a first session. The flag is written
		// only while it is still true, and stays false afterwards.
		if (PrefsUtils.getBoolean(activity, "Gallator_isFirstSession", true)) {
			PrefsUtils.putBoolean(activity, "Gallator_isFirstSession", false);
		}
		Window window = activity.getWindow();
		// The light-status-bar flag only exists from API 23. Clearing just that bit keeps the
		// other flags and gives the status bar light icons over the background colour set next.
		if (Build.VERSION.SDK_INT >= 23) {
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		window.setStatusBarColor(ContextCompat.getColor(activity, R.color.v3_background_gradient_start));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_form, null);

		// tapping the subtitle more than eight times enables the developer settings
		view.findViewById(R.id.subtitle).setOnClickListener(new View.OnClickListener() {
			// The counter belongs to this view's listener, so it restarts whenever the view is
			// recreated.
			public int zeroFlag = 0;

			@Override
			public void onClick(View v) {
				// The post-increment compares the old value. Taps 1 to 8 see 0 to 7 and do
				// nothing; the ninth sees 8 and enables dev mode. Every later tap writes the flag
				// again, logs the event again and starts DevSettingsActivity again.
				if (zeroFlag++ > 7) {
					Context context = getActivity();
					if (context != null) {
						String configName = AppConfig.NAME;
						PrefsUtils.putBoolean(context, "Gallator_devModeEnabledKey", true);
						Analytics analytics = Analytics.getInstance();
						AnalyticsListener.Params params = new AnalyticsListener.Params();
						params.put("dev_settings", "on");
						analytics.logEvent(context, "settings_changed", params);
						context.startActivity(new Intent(context, DevSettingsActivity.class));
					}
				}
			}
		});

		TextView registerView = (TextView) view.findViewById(R.id.register);
		registerView.setText(getResources().getText(R.string.register_underlined));
		registerView.setOnClickListener(new LoginFormClickListener(this, 0));

		Button loginButton = (Button) view.findViewById(R.id.login);
		loginButton.setOnClickListener(new LoginFormClickListener(this, 1));
		loginButton.setOnKeyListener(new LoginKeyListener(this));

		TextView lostPasswordView = (TextView) view.findViewById(R.id.lost_password);
		lostPasswordView.setText(getResources().getText(R.string.forgot_password));
		lostPasswordView.setOnClickListener(new LoginFormClickListener(this, 2));

		String preText = getString(R.string.login_by_using_this_app_you_agree);
		String linkText = getString(R.string.login_terms);
		CustomTabsHelper customTabs = GallatorApplication.getApp(requireActivity()).pushManager.customTabs;
		Objects.requireNonNull(customTabs);
		List urls = Collections.singletonList("https://files.example/podminky/vseobecne-smluvni-podminky");
		// Prewarming happens only while the custom tabs service is connected; otherwise nothing
		// happens.
		if (urls != null && customTabs.connected) {
			try {
				ArrayList<Bundle> otherUrls;
				// The list here is a singleton, so its size is 1 and otherUrls stays null. The
				// loop only matters for longer lists, wrapping each extra URL in a Bundle under
				// the otherurls key.
				if (urls.size() > 1) {
					otherUrls = new ArrayList<>();
					for (int i = 1; i < urls.size(); i++) {
						Bundle urlBundle = new Bundle();
						urlBundle.putParcelable("android.support.customtabs.otherurls.URL",
								Uri.parse((String) urls.get(i)));
						otherUrls.add(urlBundle);
					}
				} else {
					otherUrls = null;
				}
				customTabs.mayLaunchUrl(Uri.parse((String) urls.get(0)), null, otherUrls);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		// The text is the lead-in, a space, then the link text.
		SpannableString spannableString = new SpannableString(String.format("%s %s", preText, linkText));
		ClickableSpan termsSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				FragmentActivity activity = getActivity();
				GallatorApplication.getApp(requireActivity()).pushManager.customTabs
						.open(activity, Uri.parse("https://files.example/podminky/vseobecne-smluvni-podminky"));
				Analytics.getInstance().logEvent(activity, "terms_viewed");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ContextCompat.getColor(requireActivity(), R.color.v3_accent));
				ds.setUnderlineText(true);
			}
		};
		// Worked example: a lead-in of "abc" and link text "xy" give "abc xy", so start is 4 and
		// the span covers 4 to 6. If the link text also appears inside the lead-in, that first
		// occurrence gets styled instead.
		int start = spannableString.toString().indexOf(linkText);
		spannableString.setSpan(termsSpan, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView termsView = (TextView) view.findViewById(R.id.terms);
		termsView.setText(spannableString);
		// Without LinkMovementMethod, taps would not reach the ClickableSpan.
		termsView.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen is logged on every resume, while the event below is logged only on the first
		// one.
		Analytics.getInstance().logScreen(getActivity(), "start");
		if (!startScreenViewed) {
			startScreenViewed = true;
			Analytics.getInstance().logEvent(getActivity(), "start_screen_viewed");
		}
	}

	@Override
	public void onError(ApiException e) {
		FragmentActivity activity = getActivity();
		// When the host does not implement Listener, the error is dropped.
		if (activity instanceof Listener) {
			((Listener) activity).onError(e);
		}
	}

	@Override
	public void onSuccess(UserInfo userInfo) {
		FragmentActivity activity = getActivity();
		if (activity instanceof Listener) {
			((Listener) activity).onSuccess(userInfo);
		}
		// logged_in is recorded even when the host does not implement Listener.
		Analytics analytics = Analytics.getInstance();
		FragmentActivity currentActivity = getActivity();
		AnalyticsListener.Params params = new AnalyticsListener.Params();
		params.put("method", "auth");
		analytics.logEvent(currentActivity, "logged_in", params);
	}

	@Override
	public void onComplete(boolean clearTemporaryCredentials) {
		FragmentActivity activity = getActivity();
		if (activity instanceof Listener) {
			((Listener) activity).onComplete(clearTemporaryCredentials);
		}
	}
}
