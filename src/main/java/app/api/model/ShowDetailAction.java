/*
 * Opens a fetched file's detail in the stored activity, passing on the stored password and source;
 * a failed fetch does nothing.
 */
package app.api.model;

import cz.gallator.app.v3.activity.GallatorFragmentActivity;

import callbacks.ResultCallback;

/** Opens the detail of a file once it has been fetched. */
public class ShowDetailAction implements ResultCallback<FileListItem> {
    public final GallatorFragmentActivity activity;
    public final String password;
    public final String source;

    public ShowDetailAction(GallatorFragmentActivity activity, String password, String source) {
        this.activity = activity;
        this.password = password;
        this.source = source;
    }

    @Override
    public void onSuccess(FileListItem file, int status) {
        // The second argument is always null here.
        file.showDetail(activity, null, password, source);
    }

    /**
     * Failures are dropped: no detail opens and nothing is shown.
     */
    @Override
    public void onFailure(FileListItem file, ApiException error) {
    }
}
