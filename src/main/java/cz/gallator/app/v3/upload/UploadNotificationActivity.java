/*
 * Opened from the upload notification, it starts the homepage with the UploadView action and
 * finishes at once, so it shows no UI of its own.
 */
package cz.gallator.app.v3.upload;

import android.os.Bundle;

import cz.gallator.app.activities.ActivityUT;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;

public class UploadNotificationActivity extends ActivityUT {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomepageActivityV3.start(this, IntentAction.UploadView, null);
        finish();
    }
}
