/*
 * Shows the blocking error dialog that DownloadResultCallback posts to a Handler when a download
 * link request fails with the user-not-found error. The positive button repeats
 * requestDownloadLink through RetryClickListener, using the same slug, request and listeners. The
 * negative button logs out through DialogClickListener, after which the original error reaches the
 * listener. The fields only carry the constructor's arguments into run().
 */
package api;

import android.app.AlertDialog;
import android.content.Context;

import api.callback.ErrorCallback;
import app.api.model.ApiException;
import api.request.UrlDownloadRequest;
import cz.gallator.app.R;

public final class ErrorDialogRunnable implements Runnable {
    public final FileService.DownloadResultCallback owner;
    public final ApiException error;
    public final String fileName;
    public final UrlDownloadRequest request;
    public final ErrorCallback listener;
    public final FileService.LinkCallback callback;

    @Override
    public final void run() {
        final FileService.DownloadResultCallback downloadResultCallback = this.owner;
        ApiException apiException = this.error;
        String fileName = this.fileName;
        UrlDownloadRequest urlDownloadRequest = this.request;
        ErrorCallback errorCallback = this.listener;
        FileService.LinkCallback captchaCompletedListener = this.callback;
        Context context = downloadResultCallback.service.getContext();
        // With no Context no dialog appears, and then neither a retry nor the error reaches the
        // listener.
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(android.R.string.dialog_alert_title))
                    .setMessage(context.getString(R.string.something_went_wrong, apiException.code))
                    .setCancelable(false)
                    .setPositiveButton(R.string.try_again, new RetryClickListener(downloadResultCallback, fileName,
                            urlDownloadRequest, errorCallback, captchaCompletedListener))
                    .setNegativeButton(R.string.login, new DialogClickListener(downloadResultCallback,
                            errorCallback, apiException))
                    .create().show();
        }
    }

    /**
     * str is the slug that RetryClickListener passes back as the first argument of
     * requestDownloadLink.
     */
    public ErrorDialogRunnable(final FileService.DownloadResultCallback downloadResultCallback,
                        final ApiException apiException, final String str, final UrlDownloadRequest urlDownloadRequest,
                        final ErrorCallback errorCallback,
                        final FileService.LinkCallback captchaCompletedListener) {
        this.owner = downloadResultCallback;
        this.error = apiException;
        this.fileName = str;
        this.request = urlDownloadRequest;
        this.listener = errorCallback;
        this.callback = captchaCompletedListener;
    }
}
