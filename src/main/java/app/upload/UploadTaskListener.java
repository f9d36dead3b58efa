/*
 * Lifecycle callbacks for one upload. UploadTask implements them to record state and relay it, and
 * rows implement them to render it.
 */
package app.upload;

public interface UploadTaskListener {

    void onAttached(UploadTask uploadTask);

    void onProgress(UploadTask uploadTask, long uploaded, long total);

    void onResult(UploadTask uploadTask, UploadParams uploadResult);

    void onError(UploadTask uploadTask, String string);
}
