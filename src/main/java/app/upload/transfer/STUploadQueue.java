package app.upload.transfer;

import app.upload2.UploadItem;

/**
 * Client to service (code 1000): queue this item for upload.
 */
public class STUploadQueue extends TransferMessage {
    public STUploadQueue(UploadItem item) {
        super(item);
    }
}
