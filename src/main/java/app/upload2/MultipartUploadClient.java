/*
 * Builds a multipart/form-data POST from text fields and one file stream, sends it, and returns
 * the body of a 2xx answer. The body is wrapped in a ProgressEntity, so the callback hears about
 * each write.
 */
package app.upload2;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.InputStreamBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends form fields and one file as a multipart/form-data POST; a cancelled upload is aborted by
 * its progress callback (app.upload.ActionBridge).
 */
public class MultipartUploadClient {
    /** The upload whose progress the callback reports (a BatchUploadTask). */
    public interface ProgressListener {
    }

    public final String url;
    /**
     * Volatile, so a value set by a cancelling thread is seen by other threads without locking.
     */
    public volatile boolean cancelled;
    /**
     * Holds the request built by the latest call to upload; null before the first call.
     */
    public HttpPost post;

    public MultipartUploadClient(String url) {
        this.url = url;
    }

    /**
     * Returns the response body of a 2xx answer; any other status throws IOException.
     */
    public String upload(Map<String, String> fields, String fileField, String fileName, InputStream in,
                         long size, ProgressEntity.ProgressCallback callback) throws IOException {
        // RFC6532 mode allows UTF-8 in part headers, so non-ASCII file names can be sent.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // A field with a null value is left out of the form rather than sent as text.
            if (field.getValue() != null) {
                builder.addTextBody(field.getKey(), field.getValue(), ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
            }
        }
        // Double quotes are removed from the file name so they cannot close the quoted filename
        // parameter early, for example a"b.jpg becomes ab.jpg.
        builder.addPart(fileField, new InputStreamBody(in, ContentType.APPLICATION_OCTET_STREAM, fileName.replace("\"", "")) {
            @Override
            public long getContentLength() {
                // The part reports the caller's size; an item whose size stayed -1 still reports
                // -1, and ProgressEntity then uses the bytes written so far as the total.
                return size;
            }
        });
        post = new HttpPost(url);
        post.setEntity(new ProgressEntity(builder.build(), callback));
        // The client is closed when this block ends, so the response body must be read inside it.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check so the error message can include the
            // server's text.
            String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // Integer division keeps only the status class: 201 gives 2 and passes, while 304
            // gives 3 and 500 gives 5, and both throw.
            if (status / 100 != 2) {
                throw new IOException("Upload failed with HTTP " + status + ": " + text);
            }
            return text;
        }
    }
}
