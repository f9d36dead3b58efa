/*
 * Reads an entire input stream into memory and decodes it as text in the given charset.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StreamUtils {

    /** Reads the whole stream as text and closes it. */
    public static String readString(InputStream in, Charset charset) throws IOException {
        // The stream is closed when reading ends, even if a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once all bytes are collected, so a multi-byte character split
            // across two reads still decodes correctly.
            return new String(out.toByteArray(), charset);
        }
    }
}
