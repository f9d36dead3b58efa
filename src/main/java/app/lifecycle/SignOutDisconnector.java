/*
 * When run, takes the client from the bridge's holder and calls its d with a sign-out message.
 */
package app.lifecycle;

public final class SignOutDisconnector implements Runnable {
    public final LifecycleCallbackBridge owner;

    @Override
    public final void run() {
        com.google.android.gms.common.api.a_2.f_2 client = this.owner.host.client;
        // For a client of class x.Y the text is "x.Y disconnecting because it was signed out."
        client.d(client.getClass().getName().concat(" disconnecting because it was signed out."));
    }

    public SignOutDisconnector(LifecycleCallbackBridge bridge) {
        owner = bridge;
    }
}
