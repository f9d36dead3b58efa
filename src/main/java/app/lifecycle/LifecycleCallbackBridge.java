/*
 * Carries a ClientHolder as host so SignOutDisconnector can reach its client.
 */
package app.lifecycle;

import client.BaseClient.ClientLifecycleListener;

public final class LifecycleCallbackBridge implements ClientLifecycleListener {
    public final ClientHolder host;

    public LifecycleCallbackBridge(ClientHolder holder) {
        host = holder;
    }
}
