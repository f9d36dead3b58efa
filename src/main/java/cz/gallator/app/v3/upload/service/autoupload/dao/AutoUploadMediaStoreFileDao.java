package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.net.Uri;

import androidx.annotation.Keep;

import hd.f_2;

import java.util.List;

@Keep
public interface AutoUploadMediaStoreFileDao {

    /**
     * Returns at most limit rows, oldest modification first.
     */
    List<AutoUploadMediaStoreFile> findAll(int limit);

    int countPendingOrUploading();

    List<AutoUploadMediaStoreFile> findAllPendingOrUploading(int limit);

    /**
     * Emits only ids of PENDING or UPLOADING rows, despite the name.
     */
    f_2<List<Long>> findAllIds();

    /**
     * An empty list still runs, as an IN with no values, and changes nothing.
     */
    hd.a_2 updateStatus(List<Uri> contentUris, AutoUploadMediaStoreFile.MediaStoreFileStatus status);

    hd.a_2 insertAll(List<AutoUploadMediaStoreFile> files);

    hd.a_2 deleteAll();
}
