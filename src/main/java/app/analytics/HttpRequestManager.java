/*
 * Sets up its base class with a name, a millisecond time unit and a priority queue that orders
 * requests with RequestComparator(0).
 */
package app.analytics;

import com.flurry.sdk.s_2;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class HttpRequestManager extends RequestManagerBase<s_2> {

    public static HttpRequestManager instance;

    public HttpRequestManager() {
        super("HttpRequestManager", TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(11, new RequestComparator(0)));
    }

}
