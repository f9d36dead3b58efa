/*
 * Two mapping steps of the auto upload pipeline, chosen by kind. Kind 0 turns a list of ids into
 * the media store files that queryMediaStore gathers for images and videos. Any other kind inserts
 * a list of files through the database's mediaStoreFileDao and returns whatever insertAll returns.
 */
package app.autoupload;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;
import cz.gallator.app.v3.upload.service.autoupload.dao.AutoUploadMediaStoreFile;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class MediaStoreFunction implements Function {
    public final AutoUploadProvider autoUploadTask;

    // 0: collect new media store files, otherwise insert them into the database
    public final int kind;

    public MediaStoreFunction(AutoUploadProvider autoUploadTask, int i) {
        kind = i;
        this.autoUploadTask = autoUploadTask;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0: {
                AutoUploadProvider task = autoUploadTask;
                List list = (List) obj;
                Objects.requireNonNull(task);
                // Copying the ids into a LinkedHashSet removes duplicates and gives hash lookups
                // while keeping their order.
                LinkedHashSet knownIds = new LinkedHashSet(list);
                // From Android 10 (API 29) the content URI for the "external" volume is queried;
                // earlier versions use EXTERNAL_CONTENT_URI, which is also always passed as the
                // third argument.
                Uri imagesExternal = Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external") :
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri videosExternal = Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external") :
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ArrayList<AutoUploadMediaStoreFile> files = new ArrayList<>();
                // Images are queried before videos and both append to the same list, so images
                // come first in the result.
                task.queryMediaStore(imagesExternal, files,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, knownIds);
                task.queryMediaStore(videosExternal, files,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, knownIds);
                // An empty result is replaced by a new empty list, so the caller gets a non-null
                // list either way.
                if (files.isEmpty()) {
                    return new ArrayList();
                }
                return files;
            }
            default: {
                AutoUploadProvider task2 = autoUploadTask;
                List list2 = (List) obj;
                return task2.database.mediaStoreFileDao().insertAll(list2);
            }
        }
    }
}
