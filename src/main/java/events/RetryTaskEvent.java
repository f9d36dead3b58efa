package events;

import app.api.model.FileListItem;
import app.state.ValueHolder;

/** Message 2012 to the download service: stop the file's download and drop its record and file. */
public class RetryTaskEvent extends ValueHolder<FileListItem> {
    public RetryTaskEvent(FileListItem file) {
        super(file);
    }
}
