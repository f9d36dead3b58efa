/*
 * Positive-button handler of the user-not-found dialog. A click repeats requestDownloadLink on the
 * owner's FileService with the slug, request, error callback and captcha listener captured when
 * the dialog was built. The request object is the one sent before, so values filled into it on the
 * first attempt are sent again.
 */
package api;

import android.content.DialogInterface;

import api.callback.ErrorCallback;
import api.request.UrlDownloadRequest;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final FileService.DownloadResultCallback owner;
    /**
     * Holds the slug passed as the first argument of requestDownloadLink.
     */
    public final String fileName;
    public final UrlDownloadRequest request;
    public final ErrorCallback listener;
    public final FileService.LinkCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileService.DownloadResultCallback downloadResultCallback = this.owner;
        String str = this.fileName;
        UrlDownloadRequest urlDownloadRequest = this.request;
        FileService.LinkCallback captchaCompletedListener = this.callback;
        // The repeated call builds a new DownloadResultCallback, so another user-not-found error
        // opens the dialog again.
        downloadResultCallback.service
                .requestDownloadLink(str, urlDownloadRequest, this.listener, captchaCompletedListener);
    }

    public RetryClickListener(final FileService.DownloadResultCallback downloadResultCallback, final String str,
                       final UrlDownloadRequest urlDownloadRequest, final ErrorCallback errorCallback,
                       final FileService.LinkCallback captchaCompletedListener) {
        this.owner = downloadResultCallback;
        this.fileName = str;
        this.request = urlDownloadRequest;
        this.listener = errorCallback;
        this.callback = captchaCompletedListener;
    }
}
