/*
 * A single process-wide instance is created lazily under the class lock. Its constructor passes a
 * new b0_2 listener into a new f1_2. dispatch hands each frame to agent.core.sdkAgent's l method,
 * and frames are dropped while sdkAgent is null.
 */
package app.analytics;

import com.flurry.sdk.b0_2;
import com.flurry.sdk.f1_2;
import com.flurry.sdk.j0_2;

public final class Dispatcher {

    public static Dispatcher instance;

    public Config agent;
    public EventListener listener;
    public f1_2 sessionManager;

    public Dispatcher() {
        agent = new Config();
        listener = new b0_2();
        sessionManager = new f1_2(listener);
    }

    public void dispatch(Frame event) {
        j0_2 internal = this.agent.core.sdkAgent;

        if ( internal != null ) {
            internal.l(event);
        }
    }

    public static synchronized Dispatcher getInstance() {
        if ( instance == null ) {
            instance = new Dispatcher();
        }

        return instance;
    }
}
