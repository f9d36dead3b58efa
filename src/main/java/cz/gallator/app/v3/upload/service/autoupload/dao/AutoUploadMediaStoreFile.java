/*
 * Holds one media-store file tracked for automatic upload: its id, last-modified value, content
 * URI and upload status, with a no-argument constructor for Room and getters and setters that the
 * DAO uses to bind and fill rows.
 */
package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public class AutoUploadMediaStoreFile {

    /**
     * Public as well as settable; the DAO binds it directly as the table's primary key.
     */
    public long id;

    private long modifiedAt;

    private Uri contentUri;

    /**
     * New objects start as PENDING, but rows read from the table overwrite this, with null when
     * the column is null.
     */
    private MediaStoreFileStatus status = MediaStoreFileStatus.PENDING;

    /**
     * Default constructor for Room
     */
    public AutoUploadMediaStoreFile() {
    }

    public AutoUploadMediaStoreFile(long id, long modifiedAt, Uri contentUri) {
        this.id = id;
        this.modifiedAt = modifiedAt;
        this.contentUri = contentUri;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public long getId() {
        return id;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public MediaStoreFileStatus getStatus() {
        return status;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setStatus(MediaStoreFileStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PendingUploadMediaStoreFile{" +
                "id=" + id +
                ", modifiedAt=" + modifiedAt +
                ", contentUri=" + contentUri +
                ", status=" + status +
                '}';
    }

    /**
     * Stored in the table as each constant's name, so renaming a constant makes existing rows fail
     * to load.
     */
    public enum MediaStoreFileStatus {PENDING, UPLOADING, UPLOADED, FAILED, DELETED}
}
