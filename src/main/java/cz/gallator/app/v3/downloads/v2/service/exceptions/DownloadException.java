/*
 * Checked exception for download failures, built with no detail, with a message, or around a
 * wrapped cause.
 */
package cz.gallator.app.v3.downloads.v2.service.exceptions;

public class DownloadException extends Exception {
    public DownloadException() {
    }

    public DownloadException(final String message) {
        super(message);
    }

    public DownloadException(final Throwable cause) {
        super(cause);
    }
}
