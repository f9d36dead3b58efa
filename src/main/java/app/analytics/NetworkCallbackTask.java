/*
 * Registers the owner's network callback, held in owner.H, with the ConnectivityManager from
 * l_2.n() for a NetworkRequest built with default settings.
 */
package app.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import com.flurry.sdk.l_2;

public final class NetworkCallbackTask extends BaseTask {

    public final l_2 owner;

    public NetworkCallbackTask(l_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConnectivityManager connectivityManager = l_2.n();
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        // The callback is created once and reused, so later runs register the same instance again.
        if (this.owner.H == null) {
            this.owner.H =
                    new NetworkChangeCallback(this.owner);
        }
        connectivityManager.registerNetworkCallback(
                networkRequest, this.owner.H);
    }
}
