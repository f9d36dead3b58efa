/*
 * Turns a failure code from processRequest into an error call on the request's callback; for
 * example, 3 becomes deliverError(-2), and code 0 makes no call. Any code outside 0 to 5 reruns
 * processRequest instead, and onSessionInvalid relies on this with code 6 to retry.
 */
package app.http;

import app.callback.RequestCallback;

public final class FailureNotifier implements Runnable {
    public final int code;
    public final BaseRequest request;

    public FailureNotifier(BaseRequest paramBaseRequest, int code) {
        this.code = code;
        this.request = paramBaseRequest;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                RequestCallback listener = this.request.callback;
                break;
            case 1:
                this.request.deliverErrorMessage(-999, null);
                break;
            case 2:
                this.request.deliverError(-999);
                break;
            case 3:
                this.request.deliverError(-2);
                break;
            case 4:
                this.request.deliverError(-1);
                break;
            case 5:
                this.request.deliverError(-302);
                break;
            default:
                this.request.processRequest();
        }
    }
}
