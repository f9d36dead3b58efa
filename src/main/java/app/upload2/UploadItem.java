package app.upload2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.UUID;

/**
 * One file to upload: its content URI, name and size, and the upload session (upload URL and
 * private slug of the batch) it belongs to.
 */
public class UploadItem {
    public final Uri uri;
    /** upload target type sent with the file, for example "private_file" */
    public final String targetType;
    /** key of the running task in UploadService; unique per item */
    public final String sessionId = UUID.randomUUID().toString();
    public String fileName;
    public long size = -1;
    /** upload URL of the session */
    public String baseUrl;
    /** private slug of the batch */
    public String slug;
    public int batchFileId;
    public app.upload.UploadTask task;

    public UploadItem(Context context, Uri uri, String targetType) {
        this.uri = uri;
        this.targetType = targetType;
        this.fileName = uri.getLastPathSegment();
        // Name and size come from the provider when it knows them, else the URI's last segment.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    fileName = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public app.upload.UploadTask getTask() {
        return task;
    }

    public String getFileUrl() {
        return uri.toString();
    }
}
