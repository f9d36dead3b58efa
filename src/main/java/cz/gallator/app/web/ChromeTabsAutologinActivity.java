/*
 * Short-lived activity that opens the url extra in a custom tab. It first asks the API for an
 * access token and appends it as the access_token query parameter when the request succeeds. It
 * finishes right after opening in either case. On destruction it unbinds the helper's service
 * connection and clears its session.
 */
package cz.gallator.app.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import api.ContextApi;

import app.api.model.ApiException;
import app.api.model.BaseResponse;

import callback.ApiCallback;

import cz.gallator.app.R;

import app.log.Logger;

import tabs.CustomTabsHelper;

import text.StringUtils;

public class ChromeTabsAutologinActivity extends Activity {

    /**
     * Created in onCreate before the access request, so either callback can open the tab.
     * onDestroy skips cleanup while it is null, as when the url extra is missing.
     */
    public CustomTabsHelper customTabsHelper;
    public String url;
    public String redirectUrl;


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customTabsHelper != null) {
            try {
                // Unbinds only while connected; the connected flag and the session are cleared in
                // either case.
                if (customTabsHelper.connected) {
                    unbindService(customTabsHelper);
                }
                customTabsHelper.connected = false;
                customTabsHelper.session = null;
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
        // Without a URL there is nothing to open, so the activity closes before any request is
        // made.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }

        customTabsHelper = new CustomTabsHelper(this);
        // The page opens in a custom tab signed in through an access token; without one it opens
        // as it is.
        ContextApi.fromContext(this).client.requestAccess(new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                customTabsHelper.open(ChromeTabsAutologinActivity.this, Uri.parse(url).buildUpon().appendQueryParameter("access_token", (String) response.payload).build());
                finish();
            }

            @Override
            public void onError(ApiException e) {
                customTabsHelper.open(ChromeTabsAutologinActivity.this, Uri.parse(url));
                finish();
            }
        });
    }
}
