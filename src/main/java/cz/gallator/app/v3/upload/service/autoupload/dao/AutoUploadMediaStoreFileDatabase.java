package cz.gallator.app.v3.upload.service.autoupload.dao;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Room database of the auto-upload queue; the implementation is the generated
 * AutoUploadMediaStoreFileDatabase_Impl. One instance is shared by the whole process.
 */
@Keep
@Database(entities = {AutoUploadMediaStoreFile.class}, version = 1, exportSchema = false)
public abstract class AutoUploadMediaStoreFileDatabase extends RoomDatabase {
    private static AutoUploadMediaStoreFileDatabase instance;

    public abstract AutoUploadMediaStoreFileDao mediaStoreFileDao();

    public static synchronized AutoUploadMediaStoreFileDatabase create(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    AutoUploadMediaStoreFileDatabase.class, "auto_upload_media_store_files").build();
        }
        return instance;
    }
}
