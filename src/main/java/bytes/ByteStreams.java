package bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;
import java.util.Queue;

import z3.t_2;

/** Provides utility methods for working with byte arrays and I/O streams. */
public final class ByteStreams {

    /**
     * The static block builds a discarding stream that is never stored, so only its argument
     * checks run, and only at class load.
     */
    public static final int ZERO = 0;

    static {
        // A null output stream; the instance is created but not kept.
        new OutputStream() {
            /** Discards the specified byte. */
            @Override
            public void write(int b) {}

            /** Discards the specified byte array. */
            @Override
            public void write(byte[] b) {
                Objects.requireNonNull(b);
            }

            /** Discards the specified byte array. */
            @Override
            public void write(byte[] b, int off, int len) {
                Objects.requireNonNull(b);
                // Range check of off..off+len against the array length; the stream still writes
                // nothing.
                t_2.o(off, off + len, b.length);
            }

            @Override
            public String toString() {
                return "ByteStreams.nullOutputStream()";
            }
        };
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        Objects.requireNonNull(in);

        // To contain chunks of data that we read.
        final ArrayDeque<byte[]> chunks = new ArrayDeque<>(TO_BYTE_ARRAY_DEQUE_SIZE);

        // Total number of bytes read so far.
        int totalBytes = 0;

        // The chunk size that we read in this iteration.
        int nextChunkSize = TO_BYTE_ARRAY_INITIAL_CHUNK_SIZE;

        // Stops at MAX_ARRAY_LEN so one buffer can hold the result; chunk sizes grow 128, 512,
        // 2048, 8192, 16384, and so on.
        while (totalBytes < MAX_ARRAY_LEN) {
            // Read as many bytes as we can into a chunk of size `nextChunkSize`.
            int bytesToRead = Math.min(nextChunkSize, MAX_ARRAY_LEN - totalBytes);
            // The chunk is queued before it is filled, so joinChunks may get a last chunk that is
            // only partly read.
            byte[] chunk = new byte[bytesToRead];
            chunks.add(chunk);
            int bytesRead = 0;
            while (bytesRead < bytesToRead) {
                int result = in.read(chunk, bytesRead, bytesToRead - bytesRead);
                if (result == -1) {
                    // Reached the end of the stream.
                    return joinChunks(chunks, totalBytes);
                } else {
                    bytesRead += result;
                    totalBytes += result;
                }
            }
            // Increase chunk size: four times while below 4096, twice after that. The saturated
            // cast keeps the result from overflowing.
            nextChunkSize = t_2.x((long) nextChunkSize * (nextChunkSize < 4096 ? 4 : 2));
        }

        // Reached MAX_ARRAY_LEN. If the next chunk is empty, return what we read. Otherwise
        // OutOfMemoryError.
        if (in.read() == -1) {
            // Exactly MAX_ARRAY_LEN bytes is allowed; a single extra byte makes the input count as
            // too large.
            return joinChunks(chunks, MAX_ARRAY_LEN);
        } else {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
    }

    /**
     * Stays a little below Integer.MAX_VALUE because some JVMs refuse arrays near that size.
     */
    private static final int MAX_ARRAY_LEN = Integer.MAX_VALUE - 8;

    private static final int TO_BYTE_ARRAY_DEQUE_SIZE = 20;

    private static final int TO_BYTE_ARRAY_INITIAL_CHUNK_SIZE = 128;

    /**
     * Returns a byte array of {@code totalBytes} bytes that results from concatenating the
     * elements of {@code chunks}.
     */
    public static byte[] joinChunks(Queue<byte[]> chunks, int totalBytes) {
        // An empty stream returns a new empty array rather than null.
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        // Poll the first chunk to initialize the result.
        byte[] first = chunks.remove();
        // When everything fit in the first chunk, it is returned as is with no copy.
        if (first.length == totalBytes) {
            return first;
        }
        // copyOf pads with zeros or truncates to totalBytes; the loop then fills the bytes after
        // the first chunk.
        byte[] result = Arrays.copyOf(first, totalBytes);
        int totalBytesCopied = first.length; // Because we've already copied the first chunk.
        while (totalBytesCopied < totalBytes) {
            byte[] chunk = chunks.remove();
            // The last chunk may be only partly filled, so only the bytes still needed are copied.
            int bytesToCopy = Math.min(totalBytes - totalBytesCopied, chunk.length);
            System.arraycopy(chunk, 0, result, totalBytesCopied, bytesToCopy);
            totalBytesCopied += bytesToCopy;
        }
        return result;
    }
}
