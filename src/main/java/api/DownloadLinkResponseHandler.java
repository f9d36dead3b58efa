/*
 * Receives the reply to the download-link POST that FileService.requestDownloadLink sends. A
 * success becomes a FileLink, which goes to the ErrorCallback listener after the shared server
 * clock offset is updated from the Date header. In that flow the listener is a
 * DownloadResultCallback. Failures go to the listener's onError. The handler also supplies the
 * X-Password header when the request has a password, and after a solved captcha it repeats the
 * request with the captcha token.
 */
package api;

import api.callback.ErrorCallback;
import callbacks.JsonCallback;
import app.api.model.ApiException;
import app.api.model.FileLink;
import api.request.DownloadRequest;
import app.http.BaseRequest;
import api.request.UrlDownloadRequest;
import app.ui.FileSizeFormatter;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import util.RetryCallback;
import text.StringUtils;

import java.util.Objects;

import org.json.JSONObject;

/**
 * DownloadLinkResponseHandler
 * Processes the downloadLink Json response.
 */
public class DownloadLinkResponseHandler extends JsonCallback {
    public final UrlDownloadRequest request;
    public final ErrorCallback listener;
    public final FileService.LinkCallback callback;
    @Override
    public void onSuccess(HttpRequestBase request, Object data, int responseCode, final HttpResponse response) {
        JSONObject json = (JSONObject) data;

        FileLink link = new FileLink(json);

        Header dateHeader = response.getLastHeader("Date");
        // Stores server time minus local time on the static BaseRequest.clockOffset, shared by all
        // requests. For example, a Date header parsed as 1000 against a local 990 gives 10.
        BaseRequest.clockOffset = FileSizeFormatter.parseServerDate(dateHeader) - FileSizeFormatter.currentUnixTime();

        if (this.listener != null) {
            this.listener.onSuccess(link, responseCode);
        }
    }

    @Override
    public void onFailure(int responseCode, Object apiException) {
        if (this.listener != null) {
            this.listener.onError((ApiException) apiException);
        }
    }

    @Override
    public void addPasswordHeader(HttpRequestBase request) {
        // An empty or absent password adds no header.
        if (!StringUtils.isEmpty(this.request.password)) {
            request.setHeader("X-Password", this.request.password);
        }
    }

    @Override
    public void onCaptchaSolved(final String code) {
        if (this.callback != null) {
            // The captcha listener is treated as a RetryCallback that holds the service, the
            // request and the listener for the retry.
            RetryCallback retryCallback = (RetryCallback) this.callback;
            FileService service = (FileService) retryCallback.service;
            DownloadRequest freeRequest = (DownloadRequest) retryCallback.request;
            ErrorCallback retryListener = (ErrorCallback) retryCallback.listener;
            Objects.requireNonNull(service);
            // The solved code is written into the request's captchaToken, so the repeated call
            // sends it.
            freeRequest.captchaToken = code;
            // The retry uses the "free" slug and a new RetryCallback as its captcha listener, so a
            // further captcha on the retry can be retried the same way.
            service.requestDownloadLink("free", freeRequest, retryListener,
                    new RetryCallback(service, freeRequest, retryListener));
        } else if (this.listener != null) {
            // With no captcha listener, a solved captcha is reported to the listener as a
            // captchaCancelled error.
            this.listener.onError(ApiError.captchaCancelled.toResult());
        }
    }

    public DownloadLinkResponseHandler(FileService fileService, UrlDownloadRequest request, ErrorCallback listener, FileService.LinkCallback captchaListener) {
        this.request = request;
        this.listener = listener;
        this.callback = captchaListener;
    }
}
