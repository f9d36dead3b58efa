/*
 * Checked exception that carries an HTTP status code and the request URL, with the URL shown as
 * "null" when absent.
 */
package cz.gallator.app.downloads.v2.service.exceptions;

import java.net.URL;

public class CDNException extends Exception {
	public int httpCode;

	public CDNException(int httpCode, URL url) {
		super("CDNException: httpCode: " + httpCode + ", url: " + (url == null ? "null" : url.toString()));
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}
}
