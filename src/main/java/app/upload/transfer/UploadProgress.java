package app.upload.transfer;

import app.upload.UploadParams;
import app.upload2.UploadItem;

/**
 * State of one upload as reported to the client: bytes sent, and the result or the error text.
 */
public class UploadProgress {
    public final UploadItem item;
    public long current;
    public long total;
    public UploadParams result;
    public String error;

    public UploadProgress(UploadItem item) {
        this.item = item;
    }
}
