/*
 * Delivers a non-success outcome, or a 204, from processRequest. Kinds 0 to 3 all pass the status
 * and the body text, parsed by ApiException.parse, to the callback's onError; the kind only
 * records which branch created the notifier. The three-argument constructor sets kind 4, which
 * calls deliverResponse with a null payload and the raw HttpResponse.
 */
package app.http;

import app.api.model.ApiException;
import app.response.ResponseListener;

import cz.msebera.android.httpclient.HttpResponse;

public final class ResponseNotifier implements Runnable {
    public final BaseRequest request;
    public final int statusCode;
    public final Object payload;
    /**
     * Kinds 0 to 3 cast payload to String and kind 4 casts it to HttpResponse; the two
     * constructors keep that pairing.
     */
    public final int kind;

    @Override
    public final void run() {
        int code = this.kind;
        ResponseListener listener;
        switch (code) {
            case 0:
                listener = this.request.callback;
                if (listener != null) {
                    this.request.callback.onError(this.statusCode, ApiException.parse((String) this.payload));
                }
                break;
            case 1:
                listener = this.request.callback;
                if (listener != null) {
                    this.request.callback.onError(this.statusCode, ApiException.parse((String) this.payload));
                }
                break;
            case 2:
                listener = this.request.callback;
                if (listener != null) {
                    this.request.callback.onError(this.statusCode, ApiException.parse((String) this.payload));
                }
                break;
            case 3:
                listener = this.request.callback;
                if (listener != null) {
                    this.request.callback.onError(this.statusCode, ApiException.parse((String) this.payload));
                }
                break;
            default:
                this.request.deliverResponse(this.request.request, null, this.statusCode, (HttpResponse) this.payload);
        }
    }

    public ResponseNotifier(BaseRequest request, int statusCode, String payload, int kind) {
        this.kind = kind;
        this.request = request;
        this.statusCode = statusCode;
        this.payload = payload;
    }

    public ResponseNotifier(BaseRequest paramBaseRequest, int code, HttpResponse response) {
        this.kind = 4;
        this.request = paramBaseRequest;
        this.statusCode = code;
        this.payload = response;
    }
}
