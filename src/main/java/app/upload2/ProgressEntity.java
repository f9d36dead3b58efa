package app.upload2;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a request body and tells the callback how many of its bytes have been written after each
 * write; an unknown length counts as the bytes written so far.
 */
public class ProgressEntity extends HttpEntityWrapper {
    public interface ProgressCallback {
        void throttleProgress(long uploaded, long total);
    }

    public final ProgressCallback callback;

    public ProgressEntity(HttpEntity wrapped, ProgressCallback callback) {
        super(wrapped);
        this.callback = callback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            long uploaded;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                uploaded += len;
                long total = getContentLength();
                callback.throttleProgress(uploaded, total < 0 ? uploaded : total);
            }

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
    }
}
