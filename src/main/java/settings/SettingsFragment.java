/*
 * Builds the settings screen: onCreateView inflates the layout, reads each stored preference or
 * AppConfig value into its checkbox or label, and attaches a listener to each control. The
 * fragment keeps the sound checkbox, the version label and the two storage views as fields because
 * later callbacks use them. onResume refreshes the storage info and records analytics, and
 * onActivityResult forwards results to the storage selector. updateVersionText rebuilds the
 * version line from the package info plus the matched environment. Developer settings are filled
 * in later, through a post to the main-thread handler.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.AppLock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import about.ViewClickListener;

import analytics.Analytics;

import app.session.AppConfig;

import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.storage.StorageInfoView;
import cz.gallator.app.v3.storage.v2.SelectStorageView;

import devsettings.DevSettingsView;
import devsettings.SettingCheckedListener;

import app.downloads.ui2.BaseHomepageFragment;

import app.log.Logger;

import app.api.model.FolderInfo;
import app.api.model.UserInfo;

import app.session3.LoginObserver;


import tasks.SettingsPopulator;

import app.login.GuideClickListener;

import java.util.Locale;

public class SettingsFragment extends BaseHomepageFragment {

	/**
	 * Kept as a field, unlike the other checkboxes; it is assigned in onCreateView and enabled
	 * there only when download notifications are on.
	 */
	public CheckBox soundCheckBox;
	public static final int DEFAULT_VALUE = 0;

	public TextView versionText;
	public SelectStorageView storageSelector;
	public StorageInfoView storageInfoView;

	public int retryCount = 0;
	/**
	 * Consulted by updateVersionText to label the version line with the matched environment.
	 */
	public final DevSettingsView environmentHolder = new DevSettingsView();
	/**
	 * Bound to the main looper, so posted work runs on the UI thread after the current message,
	 * here after onCreateView has returned.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.v3_fragment_settings, container, false);
		FragmentActivity context = getActivity();
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		setTitleResource(R.string.settings);

		final LoginObserver sessionManager = LoginSessionManager.getSessionManager(context);
		// A missing session manager or a missing user leaves the user label with its layout text.
		final UserInfo userInfo = sessionManager == null ? null : sessionManager.user;
		if (userInfo != null) {
			TextView username = rootView.findViewById(R.id.user);
			username.setText(userInfo.login);
		}

		CheckBox onlyViaWifi = rootView.findViewById(R.id.dowload_and_upload_only_wifi);
		onlyViaWifi.setChecked(AppConfig.isDownloadOnlyViaWifi(context));
		// SettingToggleListener gets the context and an integer that differs for each checkbox
		// wired to it, 0 to 5 in this method.
		onlyViaWifi.setOnCheckedChangeListener(new SettingToggleListener(context, 0));

		// dark mode
		CheckBox darkMode = rootView.findViewById(R.id.darkmode);
		darkMode.setChecked(safeIsSystemInDarkMode());
		darkMode.setOnCheckedChangeListener(new SettingCheckedListener(this));

		// download setting
		CheckBox alwaysAskSeveFile = rootView.findViewById(R.id.always_ask_where_to_save_files);
		// On Android Q the box is forced unchecked whatever the stored preference, and it is
		// hidden just below; elsewhere the preference defaults to false.
		alwaysAskSeveFile.setChecked(!AppConfig.isAndroidQ() && PrefsUtils.getBoolean(context, "Gallator_askForPathWhenDownload", false));
		alwaysAskSeveFile.setOnCheckedChangeListener(new SettingToggleListener(context, 4));

		if (AppConfig.isAndroidQ()) {
			alwaysAskSeveFile.setVisibility(View.GONE);
		}

		//failed downloads
		CheckBox restoreFailedDownloadsCheckBox = rootView.findViewById(R.id.restore_failed_downloads);
		restoreFailedDownloadsCheckBox.setChecked(PrefsUtils.getBoolean(context, "Gallator_restoreFailedDownloads", true));
		restoreFailedDownloadsCheckBox.setOnCheckedChangeListener(new SettingToggleListener(context, 5));

		//auto upload
		FolderInfo autoUploadFolder = AppConfig.getAutoUploadFolder(context);
		TextView tvAutoUploadFolder = rootView.findViewById(R.id.auto_upload_folder);
		// A null folder shows the root folder string instead of a folder name.
		tvAutoUploadFolder.setText(autoUploadFolder == null ? getString(R.string.root_folder) : autoUploadFolder.name);
		tvAutoUploadFolder.setOnClickListener(new GuideClickListener(this, context, tvAutoUploadFolder));

		CheckBox cbAutoUploadEnabled = rootView.findViewById(R.id.auto_upload_enabled);
		cbAutoUploadEnabled.setChecked(AppConfig.isAutoUploadEnabled(context));
		cbAutoUploadEnabled.setOnCheckedChangeListener(new AutoUploadToggleListener(this, context, tvAutoUploadFolder, cbAutoUploadEnabled));

		storageInfoView = rootView.findViewById(R.id.storage_info);
		storageSelector = rootView.findViewById(R.id.storage_selector);
		// The selector saves path changes itself; SettingsHolder receives this fragment and the
		// context for storage-change callbacks.
		storageSelector.setAutoSavePathChanges(true);
		storageSelector.setOnStorageChangedListener(new SelectStorageView.SettingsHolder(this, context));

		// One SettingsClickListener class serves every action row; the rows differ only in the
		// integer passed with this fragment, 0 to 11 across the method.
		rootView.findViewById(R.id.preferred_storages).setOnClickListener(new SettingsClickListener(this, 9));

		rootView.findViewById(R.id.trash).setOnClickListener(new SettingsClickListener(this, 10));
		rootView.findViewById(R.id.messages).setOnClickListener(new SettingsClickListener(this, 11));

		final AppLock biometricManager = AppLock.get(getContext());
		CheckBox biometricAuth = rootView.findViewById(R.id.biometric_authentication);
		// A null result from AppLock.get hides the biometric option; otherwise the checkbox state and
		// its listener both use that same object.
		if (biometricManager == null) {
			biometricAuth.setVisibility(View.GONE);
		} else {
			biometricAuth.setChecked(biometricManager.isEnabled(getContext()));
			biometricAuth.setOnCheckedChangeListener(new BiometricToggleListener(this, context, biometricManager));
		}

		CheckBox checkFreeDownloadsExceeded = rootView.findViewById(R.id.notification_on_slow_downloads_exceeded);
		checkFreeDownloadsExceeded.setChecked(PrefsUtils.getBoolean(context,
			"GallatorNotificationOnFreeDownloadsExceededKey", true));
		checkFreeDownloadsExceeded.setOnCheckedChangeListener(new SettingToggleListener(context, 1));

		CheckBox checkConnectionLost = rootView.findViewById(R.id.notification_on_connection_lost);
		checkConnectionLost.setChecked(PrefsUtils.getBoolean(context,
			"GallatorNotificationOnConnectionLostKey", true));
		checkConnectionLost.setOnCheckedChangeListener(new SettingToggleListener(context, 2));

		CheckBox checkDownloadDone = rootView.findViewById(R.id.notification_on_file_downloaded);
		checkDownloadDone.setChecked(AppConfig.isDownloadNotificationEnabled(context));
		checkDownloadDone.setOnCheckedChangeListener(new DownloadDoneToggleListener(this, context));

		soundCheckBox = rootView.findViewById(R.id.notification_sound_on_file_downloaded);
		// The enabled state is read once, here, from the download notification setting; the sound
		// preference itself defaults to true.
		soundCheckBox.setEnabled(AppConfig.isDownloadNotificationEnabled(context));
		soundCheckBox.setChecked(PrefsUtils.getBoolean(context, "GallatorNotificationSoundOnFileDownloaded", true));
		soundCheckBox.setOnCheckedChangeListener(new SettingToggleListener(context, 3));

		rootView.findViewById(R.id.user_account).setOnClickListener(new SettingsClickListener(this, 0));
		rootView.findViewById(R.id.credit_stats).setOnClickListener(new SettingsClickListener(this, 1));
		rootView.findViewById(R.id.logout).setOnClickListener(new SettingsClickListener(this, 2));
		rootView.findViewById(R.id.delete_account).setOnClickListener(new SettingsClickListener(this, 3));
		rootView.findViewById(R.id.contact_support).setOnClickListener(new SettingsClickListener(this, 4));

		rootView.findViewById(R.id.tos).setOnClickListener(new SettingsClickListener(this, 5));
		rootView.findViewById(R.id.tos_abuse).setOnClickListener(new SettingsClickListener(this, 6));
		rootView.findViewById(R.id.privacy).setOnClickListener(new SettingsClickListener(this, 7));
		rootView.findViewById(R.id.user_content_tos).setOnClickListener(new SettingsClickListener(this, 8));

		rootView.findViewById(R.id.about_app_title).setOnClickListener(new ViewClickListener(this, context));

		versionText = rootView.findViewById(R.id.version);
		updateVersionText();

		ViewGroup container_dev_settings = rootView.findViewById(R.id.dev_settings_container);
		// Posted rather than run inline, so the developer settings container is filled only after
		// the view has been returned.
		handler.post(new SettingsPopulator(this, container_dev_settings));

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Failures while refreshing the storage info are printed and logged, so the analytics
		// calls below still run.
		try {
			if (this.storageInfoView != null) {
				this.storageInfoView.updateStorageInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.exception(e);
		}

		// Both analytics calls run on every onResume call.
		Analytics.getInstance().trackScreen(getActivity(), "settings");
		Analytics.getInstance().trackEvent(getActivity(), "settings_screen_viewed");
	}

	@Override
	public String getAnalyticsName() {
		return "settings";
	}

	@Override
	public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
		// Only the change to visible selects the settings menu item; becoming hidden changes
		// nothing.
		if (visible) {
			getHomepageActivity().checkMenuItem(R.id.menu_settings);
		}
	}

	public final void updateVersionText() {
		try {
			Context context = getContext();
			// Package lookup and formatting share one try block, so any failure prints the stack
			// trace and leaves the previous version text in place.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// An empty result from findMatchingEnvironment yields the literal Unknown environment.
			String environmentDescription = (String) environmentHolder.findMatchingEnvironment()
				.map(ValueExtractor.fileNameGetter)
				.orElse("Unknown environment");
			// Locale.US keeps the %d code in ASCII digits. Example: with the version string
			// "Version ", name 1.4.2, code 142 and environment Production, the label reads
			// "Version 1.4.2 (142) [Production]".
			versionText.setText(String.format(
				Locale.US, "%s%s (%d) [%s]",
				getString(R.string.version),
				packageInfo.versionName,
				packageInfo.versionCode,
				environmentDescription
			));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its request code; this relies on storageSelector
		// having been assigned in onCreateView.
		storageSelector.handleActivityResult(requestCode, resultCode, data);
	}

	private boolean safeIsSystemInDarkMode() {
		// A forced dark-mode preference wins before the activity or the theme is consulted.
		if (PrefsUtils.getBoolean(getContext(), "Gallator_darkModeForced", false)) {
			return true;
		}
		Activity activity = getActivity();
		// Without an activity there is no configuration to read, so dark mode is reported as off.
		if (activity == null) {
			return false;
		}
		try {
			// night mode forced by the app, or the system configuration is in night mode
			int nightMode = AppCompatDelegate.getDefaultNightMode();
			return nightMode == 2
				|| (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		} catch (Exception e) {
			// Any failure while reading the theme or the configuration is logged and treated as
			// dark mode off.
			Logger.exception(e);
			return false;
		}
	}
}
