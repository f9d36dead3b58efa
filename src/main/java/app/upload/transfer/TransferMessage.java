package app.upload.transfer;

/**
 * Object carried in Message.obj between the upload service and its clients (same process).
 */
public class TransferMessage {
    public final Object payload;

    public TransferMessage(Object payload) {
        this.payload = payload;
    }
}
