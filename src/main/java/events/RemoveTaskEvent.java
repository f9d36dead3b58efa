package events;

import app.api.model.FileListItem;
import app.state.ValueHolder;

/** Message 2010 to the download service: stop the file's download and keep its record. */
public class RemoveTaskEvent extends ValueHolder<FileListItem> {
    public RemoveTaskEvent(FileListItem file) {
        super(file);
    }
}
