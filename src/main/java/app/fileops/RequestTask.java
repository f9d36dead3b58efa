/*
 * Base for tasks driven by a paged folder request: it always creates a FolderRequest that reads 50
 * items from offset 0, and keeps the error marker for subclasses.
 */
package app.fileops;

import android.app.Activity;
import android.os.Handler;

import app.api.model.ApiException;

import api.request.FolderRequest;
import api.request.Request;

public abstract class RequestTask<RequestType extends Request> extends ProgressTask<Void> {

    public final RequestType request;
    /**
     * Bound to the looper of the thread that builds the task, so construction needs a thread with
     * a looper.
     */
    public final Handler handler = new Handler();
    public final ActivityTask.TaskMarker<ApiException> errorCallback;
    public RequestTask(Activity activity, ActivityTask.ResultCallback<Void> callback, ActivityTask.TaskMarker<ApiException> errorCallback) {
        super(activity, callback);
        request = (RequestType) new FolderRequest();
        this.errorCallback = errorCallback;
        // Page size for each load.
        request.limit = 50;
        request.offset = 0;
    }
}
