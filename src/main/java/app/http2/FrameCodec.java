/*
 * Pairs a frame reader over a source with a frame writer over a sink.
 */
package app.http2;

import app.io.BufferedSink;
import app.io.BufferedSource;

public interface FrameCodec {
    FrameReader newReader(BufferedSource source, boolean client);

    FrameWriter newWriter(BufferedSink sink, boolean clientSide);
}
