package app.upload.transfer;

/**
 * Service to client: progress (1002), result (1003) or error (1004) of one upload.
 */
public class STUploadProgress extends TransferMessage {
    public final UploadProgress progress;

    public STUploadProgress(UploadProgress progress) {
        super(progress);
        this.progress = progress;
    }
}
