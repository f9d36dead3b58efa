package app.imageutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {

    /**
     * Receiver of copy progress; returns false to ask for the copy to stop.
     */
    public interface ProgressListener {
        boolean onBytesCopied(int current, int total);
    }


    /**
     * Returns true only when the listener asks to stop and under 75 % is done. Without a listener
     * it never aborts.
     */
    public static boolean shouldAbort(final ProgressListener progressListener, final int current, final int total) {
        if (progressListener != null) {
            boolean shouldContinue = progressListener.onBytesCopied(current, total);
            // a stopped copy is only aborted while less than 75 % is done
            return !shouldContinue && current * 100 / total < 75;
        }
        return false;
    }

    /**
     * Copies is to os in bufferSize chunks; false means the listener aborted and os was not
     * flushed. The streams are not closed here.
     */
    public static boolean copyStream(final InputStream is, final OutputStream os, final ProgressListener listener,
                                     final int bufferSize)
            throws IOException {
        int current = 0;
        int total = is.available();
        // available() may be 0 for streams of unknown length; 512000 then acts as the assumed
        // total, which also keeps the percentage from dividing by zero.
        if (total <= 0) {
            total = 512000;
        }

        final byte[] bytes = new byte[bufferSize];

        // Checked before the first read so a task already stopped at 0 % copies nothing.
        if (shouldAbort(listener, current, total)) {
            return false;
        }

        int count;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldAbort(listener, current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }
}
