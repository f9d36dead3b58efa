package events;

import app.api.model.FileListItem;
import app.state.ValueHolder;

/** Message 2011 to the download service: pause the file's running download. */
public class CancelTaskEvent extends ValueHolder<FileListItem> {
    public CancelTaskEvent(FileListItem file) {
        super(file);
    }
}
