package settings;

import app.api.model.FileListItem;
import app.api.model.FolderInfo;
import devsettings.ServerConfig;

import java.util.function.Function;

/**
 * Shared getters chosen by kind; each casts its input, so passing the wrong type throws
 * ClassCastException.
 */
public final class ValueExtractor implements Function {

    /**
     * The field names do not match the branches below: kind 0 reads a server environment, kind 1 the
     * screen task of a service upload task and kind 3 an item name.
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
                return ((app.upload2.UploadTask) o).item.getTask();
            case 3:
                return ((FileListItem) o).name;
            // Every other kind reads a folder name.
            default:
                return ((FolderInfo) o).name;
        }
    }
}
