/*
 * Builds the developer settings screen. It inflates the layout, sets up the toolbar and title, and
 * fills the settings container in a later main-thread step instead of inside onCreateView.
 */
package cz.gallator.app.v3.settings.dev;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cz.gallator.app.R;

import app.filelist.BaseGallatorFragment;

import tasks.SettingsPopulator;

import devsettings.DevSettingsView;

/**
 * Fragment with developer settings.
 */
public class DevSettingsFragment extends BaseGallatorFragment {
    public final DevSettingsView helper = new DevSettingsView();

    @Override
    public String getAnalyticsName() {
        return "dev_settings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v3_fragment_dev_settings, container, false);

        Toolbar prevToolbar = (Toolbar) root.findViewById(R.id.toolbar);
        setupToolbar(prevToolbar);
        setTitleResource(R.string.settings);

        ViewGroup settingsContainer = (ViewGroup) root.findViewById(R.id.dev_settings_container);
        // Posting to the main looper runs SettingsPopulator only after onCreateView has returned.
        // The populator receives this fragment and the container it fills.
        new Handler(Looper.getMainLooper()).post(new SettingsPopulator(this, settingsContainer));
        return root;
    }
}
