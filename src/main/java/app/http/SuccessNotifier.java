/*
 * Passes the text that processRequest extracted, either the response body for 200 and 201 or the
 * Location value for redirects, to deliverResponse together with the status and the raw response.
 * Every kind takes the same path; the kind only tells which case built the notifier.
 */
package app.http;

import cz.msebera.android.httpclient.HttpResponse;

public final class SuccessNotifier implements Runnable {
    public final HttpResponse response;
    public final BaseRequest request;
    public final String url;
    public final int statusCode;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.request.deliverResponse(this.request.request, this.url, this.statusCode, this.response);
                break;
            case 0:
                this.request.deliverResponse(this.request.request, this.url, this.statusCode, this.response);
        }
    }

    public SuccessNotifier(BaseRequest request, String url, int statusCode, HttpResponse response, int kind) {
        this.kind = kind;
        this.request = request;
        this.url = url;
        this.statusCode = statusCode;
        this.response = response;
    }
}
