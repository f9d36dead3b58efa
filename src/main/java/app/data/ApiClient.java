package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.api.model.FileListItem;
import app.log.Logger;
import app.records.DownloadRecord;
import app.storage.DocumentFiles;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * The downloads of one user, one row per file in the table "downloads": gallator_id (the file's
 * slug), state (a DownloadWorker code), local_file_path (the destination URI), fli_data (the
 * FileListItem as JSON), bytes_so_far and total_size.
 */
public class ApiClient {
    public static final String TABLE = "downloads";

    public final SQLiteOpenHelper helper;
    /** Opened by DownloadManager2.restorePendingDownloads; null while closed. */
    public SQLiteDatabase db;

    public ApiClient(Context context, long userId) {
        helper = new SQLiteOpenHelper(context, "downloads_" + userId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (gallator_id TEXT PRIMARY KEY, state INTEGER,"
                        + " local_file_path TEXT, fli_data TEXT, bytes_so_far INTEGER DEFAULT 0,"
                        + " total_size INTEGER DEFAULT -1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Every stored download, or null when the database is not open. */
    public Cursor getPendingDownloads() {
        return db == null ? null : db.query(TABLE, null, null, null, null, null, null);
    }

    /** The row of one download, or null when the database is not open. */
    public Cursor queryDownload(String id) {
        return db == null ? null : db.query(TABLE, null, "gallator_id=?", new String[]{id}, null, null, null);
    }

    public void setState(String id, int state) {
        if (db == null || id == null)
            return;
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update(TABLE, values, "gallator_id=?", new String[]{id});
    }

    /** Drops the row of a download; true when there was one. */
    public boolean reset(String id) {
        return db != null && id != null && db.delete(TABLE, "gallator_id=?", new String[]{id}) > 0;
    }

    public void deleteDownload(String id) {
        reset(id);
    }

    /**
     * Writes the download's row in the queued state and returns its destination file. A paid
     * download whose earlier file is still there resumes into it; any other gets a new file in the
     * request's destination folder. Null when no file can be had.
     * Needs the database open and the request's destination folder set.
     */
    public DownloadRecord createDownload(Context context, FileListItem file, DownloadRequest request) {
        if (db == null)
            return null;
        DocumentFile target = null;
        try (Cursor cursor = queryDownload(file.slug)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("local_file_path"));
                if (path != null)
                    target = DocumentFiles.fromUri(context, Uri.parse(path));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        boolean resume = target != null && target.exists() && !request.isFree();
        if (!resume)
            target = request.generateDestinationFile(context);
        if (target == null)
            return null;

        ContentValues values = new ContentValues();
        values.put("gallator_id", file.slug);
        values.put("state", 6008);
        values.put("local_file_path", target.getUri().toString());
        values.put("fli_data", file.toJson().toString());
        if (!resume) {
            values.put("bytes_so_far", 0L);
            values.put("total_size", -1L);
        }
        if (db.update(TABLE, values, "gallator_id=?", new String[]{file.slug}) < 1)
            db.insert(TABLE, null, values);
        // A new file is empty, so there is nothing to start over.
        return new DownloadRecord(target, false, resume);
    }
}
