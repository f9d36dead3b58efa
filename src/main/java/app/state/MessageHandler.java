/*
 * Handler callback that forwards a message's what and obj to either a DownloadManager2 or an
 * UploadServiceClient, depending on which constructor built it. Exceptions from the target are
 * logged and make handleMessage return false instead of propagating.
 */
package app.state;

import android.os.Handler;
import android.os.Message;

import app.upload.UploadServiceClient;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import app.log.Logger;
import app.upload.transfer.TransferMessage;

public final class MessageHandler
        implements Handler.Callback {
    public final int kind;
    public final Object target;

    @Override
    public final boolean handleMessage(Message message) {
        boolean success = false;
        // Kind 0 is a download manager with a ValueHolder payload. Kind 1 reaches default, an
        // upload client with a TransferMessage payload. A payload of another type throws a
        // ClassCastException, which is caught, so the method returns false.
        switch (this.kind) {
            default:
                final UploadServiceClient target = (UploadServiceClient) this.target;
                try {
                    target.handleMessage(message.what, (TransferMessage) message.obj);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
                break;
            case 0:
                final DownloadManager2 target2 = (DownloadManager2) this.target;
                try {
                    target2.handleMessage(message.what, (ValueHolder) message.obj);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
        }
        return success;
    }

    public MessageHandler(DownloadManager2 downloadManager) {
        this.kind = 0;
        this.target = downloadManager;
    }

    public MessageHandler(UploadServiceClient uploadClient) {
        this.kind = 1;
        this.target = uploadClient;
    }
}
