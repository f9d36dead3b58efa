package cz.gallator.app.web;

import android.app.Activity;
import android.os.Bundle;

import customtabs.CustomTabsHelper;
import customtabs.CustomTabsProvider;

import cz.gallator.app.R;

import app.log.Logger;

import menu.MenuSelectListener;

import text.StringUtils;

public class ChromeTabsAutologinActivity extends Activity {

    public CustomTabsHelper customTabsHelper;
    public String url;
    public String redirectUrl;


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customTabsHelper != null && customTabsHelper.connection != null) {
            try {
                if (customTabsHelper.service != null) {
                    unbindService(customTabsHelper.connection);
                }
                customTabsHelper.service = null;
                customTabsHelper.session = null;
                customTabsHelper.connection = null;
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chrome_tabs);

        url = getIntent().getStringExtra("url"); //NON-NLS
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }

        customTabsHelper = new CustomTabsHelper(new CustomTabsProvider(), new MenuSelectListener(this));
        customTabsHelper.bind(this);
    }
}
