package settings;

import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import app.upload.UploadTask;
import devsettings.ServerConfig;
import uploads.AutoUploadEntry;

import j$.util.function.Function;

/**
 * Shared getters chosen by kind; each casts its input, so passing the wrong type throws
 * ClassCastException.
 */
public final class ValueExtractor implements Function {

    /**
     * The field names do not match the branches below: kind 0 reads a server environment and kind
     * 3 an item name.
     */
    public static final ValueExtractor fileNameGetter = new ValueExtractor(0);
    public static final ValueExtractor uploadStatusGetter = new ValueExtractor(1);
    public static final ValueExtractor uploadPathGetter = new ValueExtractor(2);
    public static final ValueExtractor fileSizeGetter = new ValueExtractor(3);
    public static final ValueExtractor dataGetter = new ValueExtractor(4);

    public final int kind;

    public ValueExtractor(int action) {
        this.kind = action;
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0:
                return ((ServerConfig) o).environment;
            case 1:
                return ((UploadTask) o).upload.getStatus();
            case 2:
                return ((AutoUploadEntry) o).upload.file.getPath();
            case 3:
                return ((FileListItem) o).name;
            // Every kind other than 0 to 3 reads a folder name.
            default:
                return ((FolderInfo) o).name;
        }
    }
}
