package tasks;

import android.view.ViewGroup;

import app.filelist.BaseGallatorFragment;

import cz.gallator.app.v3.settings.dev.DevSettingsFragment;

import devsettings.DevSettingsView;

import settings.SettingsFragment;

/**
 * Posted by the settings screens: fills the developer settings into their container once the
 * fragment's view exists; the settings screen then relabels its version line.
 */
public final class SettingsPopulator implements Runnable {
    public final BaseGallatorFragment fragment;
    public final DevSettingsView settingsView;
    public final ViewGroup container;

    public SettingsPopulator(DevSettingsFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.settingsView = fragment.helper;
        this.container = container;
    }

    public SettingsPopulator(SettingsFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.settingsView = fragment.environmentHolder;
        this.container = container;
    }

    @Override
    public void run() {
        settingsView.bindView(fragment, container);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).updateVersionText();
        }
    }
}
