package app.api.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import api.DateParser;
import app.downloads.ui2.DownloadListenerHub;
import app.filedetail.FileDetailFragment;
import app.session.AppConfig;
import app.state.DownloadListener;
import app.state.DownloadStarter;
import app.storage.DocumentFiles;
import app.ui.FileOpener;
import app.ui.FileSizeFormatter;

import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.storage.v2.SelectStorageActivity;

import events.CancelTaskEvent;
import events.RemoveTaskEvent;

import download.DownloadWorker;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of a folder listing, as the API sends it; kept as JSON in the downloads record. Passed
 * to the file detail in Bundles, so it is Serializable; the raw JSON is not carried along.
 */
public class FileListItem implements Serializable {
    public String slug;
    public String id;
    public String name;
    public String extension;
    public String contentType;
    public String privacy;
    public String folderSlug;
    public String password;
    public long fileSize;
    public int likeCount;
    public long lastDownloadTime = -1;
    public DownloadRequest.DownloadType downloadType;
    public transient JSONObject json;
    public boolean inTrash;
    public boolean allowPorn;
    public boolean useRawName;
    public boolean passwordProtected;
    public Date trashedAt;
    /** Set on the files loaded into the user's own listing; their detail offers rename, move, delete. */
    public boolean checked;
    public MediaInfo mediaInfo;
    public PreviewInfo preview;
    /** The medium-size images of the file's gallery, shown in the detail's pager. */
    public List<String> mediumImages;

    /** Asked for the file's password: told the text the user entered, or that they dismissed it. */
    public interface Listener {
        void onPathChosen(String path);

        void onDismissed();
    }

    /** Size and length of an image or a video; 0 when unknown. */
    public static class MediaInfo implements Serializable {
        public int width;
        public int height;
        /** In seconds. */
        public int duration;
    }

    /** The preview the detail shows instead of the thumbnails: a looping video or a large image. */
    public static class PreviewInfo implements Serializable {
        public String videoUrl;
        public String largeImage;
    }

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
        likeCount = obj.optInt("likes");
        inTrash = obj.optBoolean("in_trash");
        passwordProtected = obj.optBoolean("password_protected");
        trashedAt = DateParser.parse(obj.optString("trashed_at", null));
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
        return json == null ? null : DateParser.parse(json.optString("upload_time", null));
    }

    /** The date the file rows show. */
    public Date getDate() {
        return getUploadTime();
    }

    /** The preview image of the file, as the list reply gives it; null when it has none. */
    public String getThumbnailUrl() {
        return json == null ? null : json.optString("thumbnail", null);
    }

    /** The first image of the file's gallery; null when it has none. */
    public String getFirstImageUrl() {
        return json == null ? null : json.optString("first_image", null);
    }

    public String getFormattedSize() {
        return FileSizeFormatter.formatBytes(fileSize);
    }

    public String getSizeText() {
        return getFormattedSize();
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

    /**
     * The row of this file in the downloads record, moved to its first line; null when there is
     * none or the record is not open. The caller closes it.
     */
    public Cursor queryDownloadCursor(Context context) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        Cursor cursor = manager == null || manager.database == null ? null : manager.database.queryDownload(slug);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /** The state of this file's download (DownloadWorker codes); 6011, not downloaded, without a record. */
    public int refreshState(Context context) {
        try (Cursor cursor = queryDownloadCursor(context)) {
            return cursor == null ? 6011 : readState(cursor);
        }
    }

    /** The local file this file is downloaded to, or null while it has none. */
    public Uri getUri(Context context) {
        try (Cursor cursor = queryDownloadCursor(context)) {
            return cursor == null ? null : getLocalFileUri(cursor);
        }
    }

    /** When the local file was last written, in ms; 0 without one. */
    public long getDownloadTime(Context context) {
        DocumentFile file = DocumentFiles.fromUri(context, getUri(context));
        return file == null ? 0 : file.lastModified();
    }

    /** The time the downloaded files are sorted by. */
    public long getTimestamp(Context context) {
        return getDownloadTime(context);
    }

    /** Opens the downloaded file in another app. */
    public void open(Activity activity) {
        FileOpener.openFile(activity, getUri(activity), extension);
    }

    /** Opens the downloaded file, from the downloads menu. */
    public void openFolder(Activity activity) {
        open(activity);
    }

    /** Opens the file's detail screen, growing out of the clicked view. */
    /** Fetches the file that a {@code file/<slug>} link names, and hands it to the callback. */
    public static void fetchPublicUrl(Context context, String slug, callbacks.ResultCallback<FileListItem> callback) {
        api.FileListApi files = api.ContextApi.fromContext(context).fileListApi;
        app.http.BaseRequest request = files.newRequest("file_url_v7", new api.ItemCallback(files, null, callback));
        request.setPath(slug);
        request.executeAsync();
    }

    public void showDetail(GallatorFragmentActivity activity, View view, String password, String source) {
        activity.replaceFragmentWithAnimation(view, FileDetailFragment.newInstance(this, password, source));
    }

    public void open(GallatorFragmentActivity activity, View view, String password, String source) {
        showDetail(activity, view, password, source);
    }

    /**
     * Downloads the file into the folder, or into the downloads folder of the settings when it is
     * null. Free downloads ask for a free link, others for the fast one.
     */
    public void download(Context context, DownloadRequest.DownloadType type, DownloadListener listener, Uri folder) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        if (manager == null) {
            return;
        }
        DownloadRequest request = new DownloadRequest(context, type, this, folder != null ? folder : AppConfig.getDownloadsDirectory(context));
        lastDownloadTime = System.currentTimeMillis();
        new DownloadStarter(manager, listener, request, context, type == DownloadRequest.DownloadType.Free ? 0 : 1).start(context, this);
    }

    /**
     * Downloads the file, first letting the user pick the folder when the settings ask for it
     * (not on Android Q). False when the picker was opened: its result comes to the caller's
     * onActivityResult, which goes on with downloadFromActivityResult.
     */
    public boolean downloadWithPathSelector(Activity activity, DownloadRequest.DownloadType type, DownloadListener listener) {
        if (!AppConfig.isAndroidQ() && PrefsUtils.getBoolean(activity, "Gallator_askForPathWhenDownload", false)) {
            Intent intent = new Intent(activity, SelectStorageActivity.class);
            intent.putExtra("download_type", type);
            // 36 is the request SelectStorageActivity.getResultExtras answers to.
            activity.startActivityForResult(intent, 36);
            return false;
        }
        download(activity, type, listener, null);
        return true;
    }

    public boolean startDownload(Activity activity, DownloadRequest.DownloadType type, DownloadListener listener) {
        return downloadWithPathSelector(activity, type, listener);
    }

    /**
     * Downloads the file into the folder picked in SelectStorageActivity, with the type the picker
     * was opened for. Without extras, downloads (or resumes) with the file's own type into the
     * settings' folder.
     */
    public void downloadFromActivityResult(Context context, DownloadListener listener, Bundle extras) {
        DownloadRequest.DownloadType type = extras == null ? null : (DownloadRequest.DownloadType) extras.getSerializable("download_type");
        if (type == null) {
            type = downloadType == null ? DownloadRequest.DownloadType.Paid : downloadType;
        }
        download(context, type, listener, extras == null ? null : (Uri) extras.getParcelable("selectedPath"));
    }

    /** Pauses the running download; it can be resumed. */
    public void pause(Activity activity) {
        DownloadManager2 manager = DownloadManager2.getInstance(activity);
        if (manager != null) {
            manager.sendToService(2011, new CancelTaskEvent(this));
        }
    }

    /** Stops the download, keeping its record. */
    public void stop(Activity activity) {
        DownloadManager2 manager = DownloadManager2.getInstance(activity);
        if (manager != null) {
            manager.sendToService(2010, new RemoveTaskEvent(this));
        }
    }

    /**
     * Registers the listener for this file's download events and tells it the current state, with
     * the callback the download worker gives for that state.
     */
    public void checkStatus(Context context, DownloadListener listener) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        DownloadListenerHub hub = manager == null ? null : manager.getDownload(slug);
        if (hub != null) {
            hub.addListener(listener);
        }
        DownloadRequest request = new DownloadRequest(this);
        // A stored error is shown as the state only, without the error dialog of a live failure.
        request.autoRestart = false;
        int state = refreshState(context);
        switch (state) {
            case DownloadWorker.DOWNLOAD_PAUSED:
                listener.onPaused(request);
                break;
            case DownloadWorker.DOWNLOAD_CANCELLED:
                listener.onCancelled(request);
                break;
            case DownloadWorker.DOWNLOAD_QUEUED:
                listener.onQueued(request);
                break;
            case DownloadWorker.DOWNLOAD_RUNNING:
                listener.onRunning(request);
                break;
            case DownloadWorker.DOWNLOAD_COMPLETED:
                listener.onCompleted(request);
                break;
            case DownloadWorker.ERROR_CONNECTING:
            case DownloadWorker.DOWNLOAD_STARTED:
                break;
            default:
                listener.onError(request, state, null);
        }
    }

    /** Stops telling the listener about this file's download. */
    public void removeListener(Context context, DownloadListener listener) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        DownloadListenerHub hub = manager == null ? null : manager.getDownload(slug);
        if (hub != null) {
            hub.getListeners().remove(listener);
        }
    }
}
