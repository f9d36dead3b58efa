/*
 * Plain checked exception for download failures, built with nothing, with a message, or around a
 * cause.
 */
package cz.gallator.app.downloads.v2.service.exceptions;

public class DownloadException extends Exception {
	public DownloadException() {
		super();
	}

	public DownloadException(String msg) {
		super(msg);
	}

	public DownloadException(Throwable t) {
		super(t);
	}
}
