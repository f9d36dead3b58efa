/*
 * Checked exception that keeps the HTTP status of a failed CDN request; its message also embeds
 * the URL, so cdnUrl must not be null.
 */
package cz.gallator.app.v3.downloads.v2.service.exceptions;

import java.net.URL;

public class CDNException extends Exception {
    public final int httpCode;

    public CDNException(final int httpCode, final URL cdnUrl) {
        super("CDNException: httpCode: " + httpCode + ", url: " + cdnUrl.toString());
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
