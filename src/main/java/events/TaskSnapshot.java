package events;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;

/**
 * State of one download at the time of an event: the request, and the speed and byte counts of a
 * progress event or the code and message of an error.
 */
public class TaskSnapshot {
    public final String taskId;
    public final DownloadRequest request;
    public float speed;
    public long progress;
    public long max;
    public int errorCode;
    public String errorMessage;

    public TaskSnapshot(DownloadRequest request) {
        this.request = request;
        this.taskId = request.downloadId;
    }
}
