/*
 * Forwards signal-strength changes to l_2.l together with the owner, throttled by the time of the
 * last report.
 */
package app.analytics;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.flurry.sdk.l_2;

public final class SignalStrengthListener extends PhoneStateListener {

    public long lastSignalMillis;

    public final l_2 owner;

    public SignalStrengthListener(l_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {

        super.onSignalStrengthsChanged(signalStrength);
        long currentTimeMillis = System.currentTimeMillis();
        int unused = l_2.L;

        // Report at most once per hour.
        if (currentTimeMillis - this.lastSignalMillis > 3600000L) {
            // lastSignalMillis starts at 0, so the first callback reports. After a report at
            // 1,000,000 ms, a callback at 4,600,000 is skipped and one at 4,600,001 goes through.
            this.lastSignalMillis = currentTimeMillis;
            l_2.l(this.owner,
                    signalStrength);
        }
    }
}
