/*
 * Handles clicks in the credit list screen by changing the activity's locale preset and marking
 * its history for clearing. Mode 0 always sets preset 1. Any other mode keeps preset 2 if it is
 * already current and otherwise sets 5. Both paths pass true to setLocalePreset.
 */
package app.credits;

import android.view.View;

import cz.gallator.app.credits.CreditListActivity;

public final class CreditListClickListener implements View.OnClickListener {

    public final int mode;

    public final CreditListActivity activity;

    public CreditListClickListener(CreditListActivity creditListActivity, int i) {
        this.mode = i;
        this.activity = creditListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CreditListActivity activity = this.activity;
                int i = CreditListActivity.DEFAULT_PRESET;
               activity.setLocalePreset(1, true);
               activity.clearHistoryPending = true;
                return;
            default:
                CreditListActivity activity2 = this.activity;
                int i2 = CreditListActivity.DEFAULT_PRESET;
                int preset = activity2.getLocalePreset();
                // Example: a current preset of 2 stays 2, while a current preset of 1 or 3 becomes
                // 5.
                if (preset != 2) {
                    preset = 5;
                }
                activity2.setLocalePreset(preset, true);
                activity2.clearHistoryPending = true;
                return;
        }
    }
}
