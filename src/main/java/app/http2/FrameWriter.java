/*
 * Declares the outgoing side of an HTTP/2 connection as frame-level operations: settings and their
 * acknowledgement, headers, data, window updates, stream resets, pings and go-away, plus flush and
 * close. Callers work with whole frames and never build bytes themselves.
 */
package app.http2;

import app.io.Buffer;
import api.request.BatchTransferRequest;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameWriter extends Closeable {

    void applySettings(BatchTransferRequest peerSettings) throws IOException;

    void ackSettings() throws IOException;

    void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement);

    void flush() throws IOException;

    void settings(BatchTransferRequest okHttpSettings) throws IOException;

    int maxDataLength();

    void headers(boolean outFinished, boolean inFinished, int streamId,
                 int associatedStreamId, List<Header> headerBlock) throws IOException;

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData);

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    /**
     * The two ints form the ping payload, and reply separates an answer from a new ping.
     */
    void ping(boolean reply, int payload1, int payload2) throws IOException;

}
