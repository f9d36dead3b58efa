package app.upload2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Sends form fields and one file as a multipart/form-data POST, streaming the file in chunks.
 */
public class MultipartUploadClient {
    public interface ProgressListener {
        void onProgress(long sent, long total);
    }

    public final String url;
    public volatile HttpURLConnection connection;

    public MultipartUploadClient(String url) {
        this.url = url;
    }

    /**
     * Returns the response body of a 2xx answer; any other status throws IOException.
     */
    public String upload(Map<String, String> fields, String fileField, String fileName, InputStream in,
                         long size, ProgressListener listener) throws IOException {
        String boundary = "----GallatorBoundary" + UUID.randomUUID();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setChunkedStreamingMode(64 * 1024);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                StringBuilder head = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (field.getValue() == null) {
                        continue;
                    }
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                            .append(field.getValue()).append("\r\n");
                }
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(fileField)
                        .append("\"; filename=\"").append(fileName.replace("\"", "")).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    if (listener != null) {
                        listener.onProgress(sent, size > 0 ? size : sent);
                    }
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = body == null ? "" : readAll(body);
            if (status / 100 != 2) {
                throw new IOException("Upload failed with HTTP " + status + ": " + text);
            }
            return text;
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    public void cancel() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        }
    }
}
