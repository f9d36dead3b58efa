/*
 * Adds a cancellable progress dialog to a task; setProgress drives its bar, and finish dismisses
 * it after the base finish.
 */
package app.fileops;

import android.app.Activity;
import android.widget.ProgressBar;

import app.ui2.AppProgressDialog;

public abstract class ProgressTask<Result> extends ActivityTask<Result> {
    public final AppProgressDialog progressDialog;

    public void setProgress(int p) {
        AppProgressDialog dialog = progressDialog;
        ProgressBar progressBar = dialog.progressBar;
        if (progressBar != null) {
            // a negative value switches the bar to indeterminate mode
            progressBar.setIndeterminate(p < 0);
            dialog.progressBar.setProgress(p);
        }
    }

    public ProgressTask(Activity activity, ResultCallback<Result> callback) {
        super(activity, callback);
        // Built from the activity just passed in, so the reference is still set at this point.
        progressDialog = new AppProgressDialog(getActivity());
        progressDialog.setCancelable(true);
    }

    @Override
    public void finish(Result result) {
        // The callback receives null here, and the dialog is dismissed once the callback has been
        // posted, not after it runs.
        super.finish(null);
        progressDialog.dismiss();
    }
}
