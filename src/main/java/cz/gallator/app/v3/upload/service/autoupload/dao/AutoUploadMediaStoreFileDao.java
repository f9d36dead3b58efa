/*
 * Contract for the auto-upload file table: synchronous list and count reads, and RxJava Single or
 * Completable operations for id lookup, status updates, batch insert and full delete.
 */
package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.net.Uri;

import androidx.annotation.Keep;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Keep
public interface AutoUploadMediaStoreFileDao {

    List<AutoUploadMediaStoreFile> findAll(int limit);

    int countPendingOrUploading();

    List<AutoUploadMediaStoreFile> findAllPendingOrUploading(int limit);

    Single<List<Long>> findAllIds();

    /**
     * Sets one status on every row whose content URI is in the list.
     */
    Completable updateStatus(List<Uri> contentUris, AutoUploadMediaStoreFile.MediaStoreFileStatus status);

    Completable insertAll(List<AutoUploadMediaStoreFile> files);

    Completable deleteAll();
}
