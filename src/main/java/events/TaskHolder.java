package events;

import app.state.ValueHolder;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/** The download request a start event carries. */
public class TaskHolder extends ValueHolder<DownloadRequest> {
    public TaskHolder(DownloadRequest request) {
        super(request);
    }
}
