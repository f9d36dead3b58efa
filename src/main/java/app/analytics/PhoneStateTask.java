/*
 * Must run on a thread of its own, because it makes that thread a looper thread and then never
 * returns while looping.
 */
package app.analytics;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.flurry.sdk.l_2;

/**
 * Registers the owner's signal strength listener on a looper thread.
 */
public final class PhoneStateTask extends BaseTask {

    public final l_2 owner;

    public PhoneStateTask(l_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // prepare throws if this thread already has a looper. A listener created below binds to
        // this looper for its callbacks.
        Looper.prepare();
        TelephonyManager telephonyManager = l_2.o();
        if (this.owner.I == null) {
            this.owner.I = new SignalStrengthListener(
                    this.owner
            );
        }
        telephonyManager.listen(
                this.owner.I, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
        );
        // loop() blocks for as long as the looper runs.
        Looper.loop();
    }
}
