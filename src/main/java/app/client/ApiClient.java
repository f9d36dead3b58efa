/*
 * One shared, bounded log of API traffic: each request is recorded as method and URL, and each
 * response as URL and status code.
 */
package app.client;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps a short history of the API calls made ("GET url" / "url -> 200"), newest last.
 */
public class ApiClient {
    public static final int HISTORY_SIZE = 50;
    /**
     * Created eagerly, so every caller of getInstance shares this one history.
     */
    private static final ApiClient instance = new ApiClient();
    public final Deque<String> history = new ArrayDeque<>();

    public static ApiClient getInstance() {
        return instance;
    }

    public synchronized void trackRequest(String url, HttpRequestBase request) {
        add(request.getMethod() + " " + url);
    }

    public synchronized void trackResponse(String url, HttpResponse response) {
        add(url + " -> " + response.getStatusLine().getStatusCode());
    }

    private void add(String line) {
        // The oldest line is dropped before adding, so the size stays at most 50: the 51st call
        // removes the first entry and keeps 50.
        if (history.size() == HISTORY_SIZE) history.removeFirst();
        history.addLast(line);
    }
}
