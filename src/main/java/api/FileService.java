/*
 * Requests a download link and routes the outcome through DownloadResultCallback. That callback
 * turns the user-not-found error into a retry-or-login dialog and passes every other error to the
 * caller's ErrorCallback. requestDownloadLink first checks the login and the request's file slug,
 * then fills in the device id and user login. It then POSTs the request as JSON to
 * download-link/<slug>, and DownloadLinkResponseHandler handles the reply. The dialog's retry
 * button calls requestDownloadLink again with the same arguments; its login button logs out and
 * then reports the original error through LoginRetryCallback.
 */
package api;

import android.os.Handler;

import api.callback.ErrorCallback;
import app.api.model.ApiException;
import app.api.model.FileLink;
import app.api.model.UserInfo;
import api.request.UrlDownloadRequest;
import app.http.BaseRequest;
import app.ui.DeviceIdProvider;
import listeners.Listener;
import text.StringUtils;

public class FileService extends CaptchaAwareApi {
    public FileService(ApiConfig config) {
        super(config);
    }

    public final void requestDownloadLink(String fileSlug, UrlDownloadRequest request, ErrorCallback listener, final LinkCallback captchaCompletedListener) {
        DownloadResultCallback callback = new DownloadResultCallback(this, listener, fileSlug, request, captchaCompletedListener);

        // Errors found before any request: 602 when not logged in, 608 when the request has no
        // file slug. Both are sent through the callback, so the user not found dialog logic still
        // applies.
        int errorCode;
        if (!isLoggedIn()) {
            errorCode = 602;
        } else if(StringUtils.isEmpty(request.fileSlug)) {
            errorCode = 608;
        } else {
            // Missing values are written into the caller's request object itself, so a retry that
            // reuses it sends the same device id and user login.
            if (StringUtils.isEmpty(request.deviceId)) {
                request.deviceId = DeviceIdProvider.getDeviceId(getContext());
            }
            if (StringUtils.isEmpty(request.userLogin)) {
                request.userLogin = getBaseUrl();
            }

            BaseRequest baseRequest = newRequest("file_url_v5", new DownloadLinkResponseHandler(this, request, callback, captchaCompletedListener));
            baseRequest.method = "POST";
            baseRequest.contentType = "application/json";
            baseRequest.encodeParams = false;
            // The path uses the fileSlug argument, while the empty check above reads
            // request.fileSlug.
            baseRequest.setPath(String.format("download-link/%s", fileSlug));
            baseRequest.setBody(request.toJson());
            // Returns right after starting the async call, so only the two early errors reach the
            // onError call below.
            baseRequest.executeAsync();
            return;
        }
        callback.onError(ApiException.fromCode(errorCode));
    }

    /**
     * Wraps the caller's ErrorCallback and keeps the slug, request and captcha listener so the
     * error dialog can repeat exactly the same call.
     */
    public static class DownloadResultCallback implements ErrorCallback {

        public final FileService service;
        public final ErrorCallback callback;
        public final String slug;
        public final UrlDownloadRequest request;
        public final LinkCallback listener;

        public DownloadResultCallback(FileService api, ErrorCallback callback, String slug, UrlDownloadRequest request, LinkCallback listener) {
            this.service = api;
            this.callback = callback;
            this.slug = slug;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onError(ApiException error) {
            // Only userNotFound opens the dialog; on that path the caller's callback hears nothing
            // until the user retries or logs out.
            if (ApiError.userNotFound.matches(error)) {
                // new Handler() binds to the calling thread's Looper, so onError must run on a
                // thread that has one; the dialog is then shown from that thread's queue.
                new Handler().post(new ErrorDialogRunnable(this, error, this.slug, this.request, this.callback, this.listener));
            } else {
                // The callback is used without a null check here and in onSuccess, so it must be
                // non-null.
                this.callback.onError(error);
            }
        }

        @Override
        public void onSuccess(FileLink link, int responseCode) {
            this.callback.onSuccess(link, responseCode);
        }

        /**
         * Listener for the logout that the dialog's login button starts.
         */
        public static class LoginRetryCallback implements Listener {
            public final ErrorCallback listener;
            public final ApiException error;

            public LoginRetryCallback(DownloadResultCallback owner, ErrorCallback listener, ApiException error) {
                this.listener = listener;
                this.error = error;
            }

            @Override
            public void onError(ApiException error) {
            }

            @Override
            public void onSuccess(UserInfo user) {
            }

            @Override
            public void onComplete(boolean success) {
                // Reports the original error whether or not logout succeeded; the onError and
                // onSuccess events of the logout do not reach the caller.
                listener.onError(error);
            }
        }
    }

    /**
     * Type of the captcha listener; DownloadLinkResponseHandler casts it to RetryCallback.
     */
    public interface LinkCallback {

    }
}
