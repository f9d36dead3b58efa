/*
 * Runs one download on its own background thread. It checks the request, opens an HTTP connection
 * that follows redirects and may resume from the existing file's length, copies the response body
 * into the destination file through the ContentResolver, and reports progress as it goes. Every
 * change of the shared state field goes through updateState, which records the code with the
 * ApiClient and maps it to one DownloadListener callback forwarded to the listener field. cancel
 * can run from another thread: it sets the state and interrupts the Future, and the copy loop
 * turns that interrupt into cleanup. After the copy, the final state decides whether the partial
 * file is kept for resuming or deleted.
 */
package download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Process;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.data.ApiClient;
import app.log.Logger;
import app.records.DownloadRecord;
import app.session.AppConfig;
import app.state.DownloadListener;
import app.ui.FileSizeFormatter;

import cz.gallator.app.v3.downloads.v2.DownloadService;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.downloads.v2.service.exceptions.CDNException;
import cz.gallator.app.v3.downloads.v2.service.exceptions.DownloadException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;

/**
 * Does the download and contains all the calls to {@link DownloadListener}.
 */
public class DownloadWorker extends Thread implements DownloadListener {
    /**
     * State and error code constants
     */

    public static final int ERROR_CONNECTING = 6000;
    public static final int ERROR_INTERNET = 6001;
    public static final int ERROR_NULL_REQUEST = 6002;
    public static final int ERROR_NOTENOUGHSPACE = 6003;
    public static final int ERROR_INTERNALOPERATIONFAILED = 6004;
    public static final int ERROR_UNKNOWN = 6005;
    public static final int ERROR_MALFORMEDURL = 6006;
    /**
     * DOWNLOAD_RUNNING is set once both streams are open, before any bytes are copied, and only a
     * completed copy then moves the state to DOWNLOAD_COMPLETED; DOWNLOAD_CANCELLED is the state
     * that cancel sets.
     */
    public static final int DOWNLOAD_RUNNING = 6009;
    public static final int DOWNLOAD_COMPLETED = 6010;
    public static final int DOWNLOAD_CANCELLED = 6011;
    public static final int DOWNLOAD_PAUSED = 6014;
    public static final int DOWNLOAD_QUEUED = 6008;
    public static final int DOWNLOAD_STARTED = 6013;
    public static final int NO_INPUT_STREAM = 6015;
    public static final int NO_OUTPUT_STREAM = 6016;
    public static final int CDN_ERROR_UNAUTHORIZED = 6031;
    public static final int CDN_ERROR_FORBIDDEN = 6032;
    public static final int CDN_ERROR_INSUFFICIENT_CREDITS = 6021;
    public static final int CDN_ERROR_REQUEST_TIMEOUT = 6030;
    public static final int CDN_ERROR_UNAVAILABLE = 6033;
    public static final int CDN_ERROR_TOO_MANY_REQUESTS = 6027;
    public static final int CDN_ERROR_LEGAL_REASONS = 6034;
    public static final int UNSUPPORTED_URL_ERROR = 6022;
    public static final int ERROR_NOT_FOUND = 6025;
    public static final int ERROR_NULL_DOWNLOADRECORD = 6028;
    public static final int ERROR_NULL_DESTINATIONFILE = 6029;

    /**
     * Buffer size for downloading
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 2048 * 1024;


    /**
     * Supplies the context for AppConfig and the connectivity check, plus the ContentResolver, the
     * ApiClient and the active-download count used by the progress throttle.
     */
    public final DownloadService service;
    public final DownloadRequest request;
    /**
     * Receives every callback forwarded by the on* methods; while it is null, callbacks are
     * dropped.
     */
    public DownloadListener listener;

    /**
     * Result of connecting to the download URL
     */
    public class ConnectionInfo {
        public HttpURLConnection connection;

        /**
         * Range offset
         */
        public long startOffset = -1L;
        /**
         * Total size of file as reported by server.
         */
        public long contentLength = -1; // == unknown length

        /**
         * True when the server answered with partial content, so data is appended.
         */
        public boolean partial = false;
    }

    /**
     * Total size of file to download.
     */
    public long totalSize;

    /**
     * Bytes of the file written so far, including the resumed offset
     */
    public long bytesDone = 0;

    /**
     * Bytes transferred by this worker. While bytesDone is absolute, this one is used to compute speed.
     */
    public long bytesTransferred = 0;

    /**
     * State of the Worker
     */
    public int state;

    /**
     * Used by cancel to interrupt this worker; while it is null, cancel only changes the state.
     */
    public Future<?> future;

    public DownloadWorker(DownloadService service, DownloadRequest request) {
        this.service = service;
        this.request = request;
        // The listener field is still null at this point, so the queued state reaches the
        // ApiClient but no listener callback is delivered.
        updateState(DOWNLOAD_QUEUED);
    }


    /**
     * Follows up to 16 redirect responses and returns a ConnectionInfo for the last response. It
     * returns null after setting ERROR_MALFORMEDURL when the request URL or a redirect target
     * cannot be parsed. Any status other than 200, 301, 302, 303, 206 or 304 is thrown as a
     * CDNException carrying that code.
     */
    public final ConnectionInfo connect(DownloadRequest request, DownloadRecord outputTask) throws CDNException, IOException {
        String location = request.url;

        long startPosition = 0;

        AppConfig.init(service);

        final DocumentFile destinationFile = outputTask.file;

        // With restart, the existing file is deleted and the download begins at byte 0. With
        // resume, its current length (for example 1,000 bytes) becomes the start offset and is
        // sent as the header bytes=1000-. With neither flag, the offset stays 0.
        if (destinationFile.exists()) {
            if (outputTask.restart) {
                Logger.info("Downloader", "Starting re-download of existing file.");
                destinationFile.delete();

            } else if (outputTask.resume) {
                startPosition = destinationFile.length();

            }
        }

        HttpURLConnection connection = null;
        URL url;
        int redirectsCount = 0;
        int responseCode;
        boolean redirected;
        boolean suppress;
        // Each pass opens a fresh connection to location; only a 3xx response sets redirected and
        // repeats, and redirectsCount caps the loop at 16 requests.
        do {
            redirected = false;
            suppress = false;
            try {
                url = new URL(location);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                updateState(ERROR_MALFORMEDURL);
                return null;
            }

            if (connection != null) {
                connection.disconnect();
            }
            connection = (HttpURLConnection) url.openConnection();

            // We may be resuming previous partially-downloaded file
            if (startPosition > 0) {
                Logger.debug("Downloader", "Trying to resume download from range " + startPosition);

                connection.setRequestProperty("Range", "bytes=" + startPosition + "-");
            }

            connection.setRequestProperty("User-Agent", AppConfig.getUserAgent());

            connection.connect();

            responseCode = connection.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    final String rawPath = connection.getHeaderField("Location");
                    try {
                        URL base = new URL(location);
                        URL url2 = new URL(base, rawPath);  // Deal with relative URLs
                        location = url2.toExternalForm();
                        redirected = true;

                    } catch (MalformedURLException e) {
                        logError(e);
                        updateState(ERROR_MALFORMEDURL);
                        return null;
                    }
                    break;

                // 206 and 304 set suppress, which marks the reply as possibly partial for the
                // length check below.
                case HttpURLConnection.HTTP_PARTIAL:
                case HttpURLConnection.HTTP_NOT_MODIFIED:

                    suppress = true;
                    break;

                default:
                    throw new CDNException(responseCode, url);
            }
            redirectsCount++;

        } while (redirectsCount < 16 && redirected);

        // Connected
        ConnectionInfo info = new ConnectionInfo();
        // A missing or unparsable Content-Length leaves contentLength at -1.
        try {
            final String contentLengthStr = connection.getHeaderField("Content-Length");
            if (contentLengthStr != null) {
                info.contentLength = Long.parseLong(contentLengthStr);
            }

        } catch (java.lang.NumberFormatException e) {
            e.printStackTrace();
        }
        // Partial content is appended to the existing bytes
        info.partial = suppress;
        info.connection = connection;
        info.startOffset = startPosition;
        return info;
    }

    /**
     * Returns false and does nothing when the state is already DOWNLOAD_CANCELLED. Otherwise it
     * sets DOWNLOAD_CANCELLED first, so run's pre-connection check can see it, and then cancels the
     * Future with interruption. The result is that of Future.cancel, or false when no Future is
     * set.
     */
    public boolean cancel() {
        if (this.state == DOWNLOAD_CANCELLED) {
            return false;
        }
        updateState(DOWNLOAD_CANCELLED);
        return future != null && future.cancel(true);
    }

    /**
     * SSL, protocol and interrupted I/O failures, and I/O messages containing ENOSPC or EFBIG, are
     * only printed; every other throwable is wrapped in DownloadException and passed to
     * Logger.exception. These exception types all extend IOException, so their check must come
     * before the IOException branch.
     */
    public final void logError(Throwable t) {

        if (t instanceof SSLException ||
                t instanceof ProtocolException ||
                t instanceof InterruptedIOException) {
            t.printStackTrace();

        } else if (t instanceof IOException) {

            String msg = ((IOException) t).getMessage();
            // No space left on the device or file too large
            if (msg != null && (msg.contains("ENOSPC") || msg.contains("EFBIG"))) {
                t.printStackTrace();

            } else {
                Logger.exception(new DownloadException(t));
            }

        } else {

            Logger.exception(new DownloadException(t));
        }
    }

    @Override
    public void run() {
        // Lowers this thread's priority so the copy loop competes less with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();

        Logger.debug("Downloader", "Starting DownloadWorkerThread " + request);
        InputStream input = null;
        OutputStream output = null;
        DocumentFile file = null;
        ConnectionInfo info;
        boolean finished = false;


        try {
            // The checks run in this order, and each ends the run with its own state; the state
            // check catches a cancel or pause made while the worker was still queued.
            if (request == null) {
                updateState(ERROR_NULL_REQUEST);
                return;
            }
            if (request.getSource() == null) {
                updateState(UNSUPPORTED_URL_ERROR);
                return;
            }

            if (!FileSizeFormatter.isNetworkConnected(service)) {
                updateState(ERROR_INTERNET);
                return;
            }

            if (this.state == DOWNLOAD_PAUSED || this.state == DOWNLOAD_CANCELLED) {
                Logger.debugForced("Downloader", "Download thread stopped before connection was made");

                return;
            }

            DownloadRecord outputTask = request.getOutputTask();

            if (outputTask == null) {
                Logger.debugForced("Downloader", "Failed to start download, because DownloadRecord is null");
                updateState(ERROR_NULL_DOWNLOADRECORD);
                return;
            }

            file = outputTask.getFile();

            if (file == null) {
                Logger.debugForced("Downloader", "Failed to start download, because destinationFile is null");
                updateState(ERROR_NULL_DESTINATIONFILE);
                return;
            }

            // When connect returns null after setting ERROR_MALFORMEDURL, the else branch below
            // replaces that state with ERROR_INTERNALOPERATIONFAILED.
            info = connect(request, outputTask);

            if (info != null && info.connection != null) {
                // Checks space using the reported length and the resume offset; on failure the
                // destination file is deleted, together with any bytes already resumed.
                if (!request.hasEnoughSpace(service, info.contentLength, info.startOffset)) {
                    updateState(ERROR_NOTENOUGHSPACE);
                    Logger.debugForced("Downloader", "NotEnoughFreeSpace");
                    info.connection.disconnect();

                    file.delete();
                    return;
                }

                ContentResolver resolver = service.getContentResolver();

                InputStream inptuStream = info.connection.getInputStream();
                if (inptuStream != null) {
                    input = new BufferedInputStream(inptuStream);
                } else {
                    updateState(NO_INPUT_STREAM);
                    Logger.debugForced("Downloader", "NoConnectionInputStream");

                    return;
                }

                // Mode wa appends after the resumed bytes, while w truncates, so a non-partial
                // reply always rewrites the whole file.
                output = resolver.openOutputStream(file.getUri(), info.partial ? "wa" : "w");

                if (output == null) {
                    updateState(NO_OUTPUT_STREAM);
                    Logger.debugForced("Downloader", "NoConnectionOutputStream");

                    return;
                }
            } else {
                updateState(ERROR_INTERNALOPERATIONFAILED);
                Logger.debugForced("Downloader", "CDN connection failed (InternalOperationFailed)");
                return;
            }

            // Marks that both streams are open; the post-processing reports completion only if
            // this state survives and the loop has ended normally.
            updateState(DOWNLOAD_RUNNING);

            byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];

            this.totalSize = info.contentLength;
            this.bytesDone = 0;
            this.bytesTransferred = 0;

            // For a partial reply, Content-Length counts only the remaining bytes, so the offset
            // is added to bytesDone, and to totalSize when that length is known. For example,
            // resuming at 1,000 with a Content-Length of 4,000 gives totalSize 5,000 and bytesDone
            // starting at 1,000, while bytesTransferred starts at 0 for the speed figure.
            if (info.partial) {
                if (info.contentLength != -1L) {
                    this.totalSize += info.startOffset;
                }
                this.bytesDone += info.startOffset;
            }

            long lastUpdate = -1;
            long lastPart = -1;
            long partBegin = System.currentTimeMillis();

            while (true) {
                int read = input.read(buffer);

                if (read == -1) {
                    break;
                }
                // The interrupt flag is checked after each read, so a cancel takes effect at the
                // next buffer; the thrown InterruptedException is routed to the cleanup catch
                // below.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                this.bytesDone += read;
                this.bytesTransferred += read;

                // Whole percent of the file, for example 2,500 of 5,000 bytes gives 50.
                int progress = (int) (this.bytesDone * 100 / totalSize);
                long now = System.currentTimeMillis();

                // Update the download status
                if (now - lastUpdate > 500L
                        || (progress != (int) lastPart
                        && service.getActiveCount() < 6)) {
                    lastUpdate = System.currentTimeMillis();

                    float speed = 0l;
                    try {
                        // The elapsed milliseconds are divided as longs, so the period is whole
                        // seconds and the speed stays 0 during the first second.
                        float period = (System.currentTimeMillis() - partBegin) / 1000L;

                        if (period > 0.0F) {
                            speed = this.bytesTransferred / period;
                        }
                    } catch (ArithmeticException e) {}

                    onProgress(request, speed, this.bytesDone, totalSize);
                    lastPart = progress;
                }

                // The write comes after the progress report, so a reported byte count can be one
                // buffer ahead of what is on disk.
                output.write(buffer, 0, read);

            }

            // Set only when the stream ended without an exception; the post-processing reports
            // completion only when this is true.
            finished = true;

        } catch (FileNotFoundException e) {

            logError(e);
            updateState(ERROR_NOT_FOUND);

        } catch (UnknownHostException e) {

            logError(e);
            updateState(ERROR_INTERNET);

        } catch (InterruptedException e) {

            e.printStackTrace();
            // A pause already recorded is kept; any other interruption is recorded as
            // DOWNLOAD_CANCELLED, which causes the file to be deleted below.
            if (this.state != DOWNLOAD_PAUSED) {
                updateState(DOWNLOAD_CANCELLED);
            }

        } catch (CDNException e) {

            logError(e);

            // Mapped codes set their state and return at once, so the post-processing is skipped
            // and the file is kept; codes not mapped fall through to ERROR_UNKNOWN, which deletes
            // it.
            switch (e.getHttpCode()) {
                case 401:
                    updateState(CDN_ERROR_UNAUTHORIZED);
                    return;
                case 402:
                    updateState(CDN_ERROR_INSUFFICIENT_CREDITS);
                    return;
                case 403:
                    updateState(CDN_ERROR_FORBIDDEN);
                    return;
                case 404:
                    updateState(ERROR_NOT_FOUND);
                    return;
                case 410:
                    updateState(CDN_ERROR_UNAVAILABLE);
                    return;
                case 429:
                    updateState(CDN_ERROR_TOO_MANY_REQUESTS);
                    return;
                case 451:
                    updateState(CDN_ERROR_LEGAL_REASONS);
                    return;
                case 500:
                    updateState(CDN_ERROR_UNAVAILABLE);
                    return;
                case 408:
                    updateState(CDN_ERROR_REQUEST_TIMEOUT);
                    return;
            }

            Logger.debugForced("Downloader", "CDN returned unexpected responseCode: " + e.getHttpCode());
            logError(new IllegalStateException("Download failed with unknown CDN exception", e));
            updateState(ERROR_UNKNOWN);

        } catch (IOException e) {
            // Other I/O failures become DOWNLOAD_PAUSED, which is not in the deletion list below,
            // so the partial file stays for a later resume.
            logError(e);

            updateState(DOWNLOAD_PAUSED);

        } catch (Exception e) {

            logError(new IllegalStateException("Download failed with unknown exception", e));
            updateState(ERROR_UNKNOWN);

        } finally {
            // Output is flushed and closed before input is closed; failures here are only printed,
            // so the state decision below still runs.
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Only DOWNLOAD_CANCELLED, ERROR_INTERNET, ERROR_UNKNOWN and ERROR_NOT_FOUND delete the
            // file; every other final state leaves it in place.
            if (this.state == DOWNLOAD_RUNNING) {
                if (finished) {
                    Log.d("Downloader", "Download completed.");
                    updateState(DOWNLOAD_COMPLETED);
                }
            } else if (this.state == ERROR_INTERNET
                    || this.state == ERROR_UNKNOWN
                    || this.state == DOWNLOAD_CANCELLED
                    || this.state == ERROR_NOT_FOUND) {
                Logger.debug("Downloader", "Download failed. Deleting incomplete file if exists.");
                if (file != null) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Stores the code as the current state, records it with the ApiClient when one exists, and
     * then raises at most one callback. ERROR_CONNECTING and DOWNLOAD_STARTED raise none. Every
     * code not listed, which includes all error codes, goes to onError with a null message and is
     * also logged through logError.
     */
    public final void updateState(int errorCode) {
        this.state = errorCode;

        ApiClient api = service.getApiClient();
        if (api != null) {
            api.setState(request.downloadId, errorCode);
        }

        Objects.requireNonNull(request);

        // Call callbacks
        switch (errorCode) {

            case DOWNLOAD_PAUSED:
                onPaused(request);
                break;

            case DOWNLOAD_CANCELLED:
                onCancelled(request);
                break;

            case DOWNLOAD_QUEUED:
                onQueued(request);
                break;

            case ERROR_CONNECTING:
            case DOWNLOAD_STARTED:
                // Not a final state, nothing to report.
                break;

            case DOWNLOAD_RUNNING:
                onRunning(request);
                break;

            case DOWNLOAD_COMPLETED:
                onCompleted(request);
                break;

            default:
                onError(request, errorCode, null);
                logError(new DownloadException("Download failed with unknown state: " + errorCode));
                break;
        }
    }

    /**
     * The callbacks below forward to listener when it is set and do nothing otherwise; updateState
     * reaches them, except onProgress, which the copy loop calls directly.
     */
    @Override
    public void onCancelled(DownloadRequest request) {
        if (listener != null) {
            listener.onCancelled(request);
        }
    }

    @Override
    public void onCompleted(DownloadRequest request) {
        if (listener != null) {
            listener.onCompleted(request);
        }
    }

    @Override
    public void onError(DownloadRequest request, int messageId, String message) {
        if (this.listener != null) {
            this.listener.onError(request, messageId, message);

        }
    }

    @Override
    public void onRunning(DownloadRequest request) {
        if (listener != null) {
            listener.onRunning(request);
        }
    }

    @Override
    public void onRemoved(DownloadRequest request) {
        if (listener != null) {
            listener.onRemoved(request);
        }
    }

    /**
     * Writes bytesSoFar and totalSize into the downloads row whose gallator_id equals the request's
     * downloadId, then forwards the call. A database failure is only logged, so the listener is
     * still notified when the row could not be updated.
     */
    @Override
    public void onProgress(DownloadRequest request, float speed, long bytesSoFar, long totalSize) {
        ApiClient api = service.getApiClient();
        if (api != null) {
            String downloadId = request.downloadId;
            if (api.db != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("bytes_so_far", Long.valueOf(bytesSoFar));
                    values.put("total_size", Long.valueOf(totalSize));
                    api.db
                            .update("downloads", values, String.format(Locale.US, "%s=?", "gallator_id"),
                                    new String[]{downloadId});
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }

        if (listener != null) {
            listener.onProgress(request, speed, bytesSoFar, totalSize);
        }
    }

    @Override
    public void onPaused(DownloadRequest request) {
        if (listener != null) {
            listener.onPaused(request);
        }
    }

    @Override
    public void onQueued(DownloadRequest request) {
        if (listener != null) {
            listener.onQueued(request);
        }
    }
}
