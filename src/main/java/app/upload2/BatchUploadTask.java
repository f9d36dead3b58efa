package app.upload2;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import app.upload.ActionBridge;
import app.upload.UploadParams;

/**
 * Sends one file of an upload batch to the session's upload URL (item.baseUrl) as multipart form
 * data with its batch file id, type and private slug; ActionBridge reports its progress through
 * the fields below.
 */
public class BatchUploadTask extends UploadTask implements MultipartUploadClient.ProgressListener {
    public final Context context;
    public MultipartUploadClient client;
    public long lastUpdate = -1;
    public long uploaded;
    public long total;

    public BatchUploadTask(Context context, UploadItem item) {
        super(item);
        this.context = context;
    }

    @Override
    public void run() {
        try (InputStream in = context.getContentResolver().openInputStream(item.uri)) {
            if (in == null) {
                throw new java.io.FileNotFoundException(String.valueOf(item.uri));
            }
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("private_slug", item.slug);
            fields.put("batch_file_id", String.valueOf(item.batchFileId));
            fields.put("type", item.targetType);
            client = new MultipartUploadClient(item.baseUrl);
            String body = client.upload(fields, "file", item.fileName, in, item.size, new ActionBridge(client, this));

            UploadParams result = new UploadParams();
            // A delivered result is a success (enabled false); fileName carries the uploaded file's
            // slug, which the rows use as its id.
            JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            result.enabled = false;
            result.fileName = json.optString("slug", null);
            result.folderPath = json.optString("folder", null);
            listener.onResult(result);
        } catch (Exception e) {
            if (!cancelled) {
                listener.onError(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (client != null) {
            client.cancelled = true;
        }
    }
}
