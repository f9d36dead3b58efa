/*
 * Target of notification taps: it opens the homepage on the local files view and finishes at once,
 * so it does not stay on the back stack.
 */
package cz.gallator.app.v3.downloads.v2;

import android.os.Bundle;

import cz.gallator.app.activities.ActivityUT;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;

public class DownloadNotificationActivity extends ActivityUT {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HomepageActivityV3.start(this, IntentAction.LocalFiles, null);
		finish();
	}
}
