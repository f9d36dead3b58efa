package util;

import api.FileService;
import api.callback.ErrorCallback;
import api.request.UrlDownloadRequest;

/** What a download link request needs to be sent again once its captcha is solved. */
public class RetryCallback implements FileService.LinkCallback {
    public final FileService service;
    public final UrlDownloadRequest request;
    public final ErrorCallback listener;

    public RetryCallback(FileService service, UrlDownloadRequest request, ErrorCallback listener) {
        this.service = service;
        this.request = request;
        this.listener = listener;
    }
}
