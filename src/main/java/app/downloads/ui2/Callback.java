package app.downloads.ui2;

/**
 * Told about the free-download waiting time: onError with the time left while it runs (message
 * 2013 of the download service), onDone once it has passed (message 2014).
 */
public interface Callback {
    void onError(String message);

    void onDone();
}
