package app.api.model;

import android.database.Cursor;
import android.net.Uri;

import app.session.AppConfig;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of a folder listing, as the API sends it; kept as JSON in the downloads record.
 */
public class FileListItem {
    public String slug;
    public String id;
    public String name;
    public String extension;
    public String contentType;
    public String privacy;
    public String folderSlug;
    public String password;
    public long fileSize;
    public long lastDownloadTime = -1;
    public DownloadRequest.DownloadType downloadType;
    public JSONObject json;

    /** Reads the item; false when the JSON is missing or has no slug. */
    public boolean parseFromJson(JSONObject obj) {
        if (obj == null || obj.optString("slug").isEmpty()) {
            return false;
        }
        json = obj;
        slug = obj.optString("slug");
        id = slug;
        name = obj.optString("name");
        extension = obj.optString("extension", null);
        contentType = obj.optString("content_type", null);
        privacy = obj.optString("privacy", null);
        folderSlug = obj.optString("folder_slug", null);
        fileSize = obj.optLong("size");
        return true;
    }

    public JSONObject toJson() {
        JSONObject obj = json != null ? json : new JSONObject();
        try {
            obj.put("slug", slug);
            obj.put("name", name);
            obj.put("size", fileSize);
            obj.putOpt("content_type", contentType);
            obj.putOpt("privacy", privacy);
            obj.putOpt("password", password);
            obj.putOpt("download_type", downloadType == null ? null : downloadType.name());
        } catch (JSONException ignored) {
        }
        return obj;
    }

    public boolean loadFromJson(JSONObject obj) {
        if (!parseFromJson(obj)) {
            return false;
        }
        password = obj.optString("password", null);
        String type = obj.optString("download_type", null);
        downloadType = type == null ? null : DownloadRequest.DownloadType.valueOf(type);
        return true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getUploadTime() {
        return null;
    }

    /** The file's page on the web, as the app's links to a file read ("file/<slug>/<name>"). */
    public String getFullUrl() {
        return AppConfig.getServerUrl() + "file/" + slug + "/" + Uri.encode(name);
    }

    /** The state column of a downloads record row. */
    public static int readState(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("state"));
    }

    /** The local file of a downloads record row, or null while it has none. */
    public static Uri getLocalFileUri(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow("local_file_path"));
        return path == null ? null : Uri.parse(path);
    }
}
