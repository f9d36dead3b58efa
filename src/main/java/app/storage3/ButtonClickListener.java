/*
 * Click handler for the storage-selection buttons, chosen by an action code. Code 0 cancels with
 * an empty result intent and closes the activity; any other code lets the activity select a
 * storage and finish.
 */
package app.storage3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cz.gallator.app.v3.storage.v2.SelectStorageActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final SelectStorageActivity activity;

    public ButtonClickListener(final SelectStorageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                break;
            // Every code other than 0 lands here, so a new button needs its own case.
            default:
                activity.selectAndFinish();
                break;
        }
    }
}
