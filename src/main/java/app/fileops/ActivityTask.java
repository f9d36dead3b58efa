/*
 * Base for file operations that report one result to a callback while holding their activity only
 * weakly, so a task that outlives its screen does not keep it alive. A subclass runs a request and
 * calls finish with the outcome. For UI tasks, finish first marks the homepage filter state as
 * changed, then posts the callback to the main thread. showError turns a failure into a dialog on
 * the same activity. isUiTask decides whether finish touches the filter state, and several
 * subclasses override it to return true.
 */
package app.fileops;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.api.model.ApiException;
import app.ui.DialogUtils;
import app.upload.DialogClickListener2;

import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import java.lang.ref.WeakReference;

import state.FragmentStateCache;
import text.StringUtils;

public abstract class ActivityTask<Result> {

    /**
     * Weak, so getActivity returns null once the activity has been collected; showError checks for
     * that before using it.
     */
    public final WeakReference<Activity> activityRef;
    public final ResultCallback<Result> callback;

    public boolean isUiTask() {
        // From this base check, only DeleteFilesTask gets true; other tasks that need the
        // filter-state update override the method.
        return this instanceof DeleteFilesTask;
    }

    public ActivityTask(Activity activity, ResultCallback<Result> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * The filter state changes only when all of these hold: the activity is a HomepageActivityV3
     * with a non-null filterState, it is also a GallatorFragmentActivity, the state is not yet
     * changed, and the shown fragment is not MyFilesFragment. For example, finishing on the
     * homepage while another fragment is visible sets changed to true.
     */
    public void finish(final Result response) {
        if (isUiTask()) {
            Activity activity = getActivity();
            FragmentStateCache filterState = (activity instanceof HomepageActivityV3) ? ((HomepageActivityV3) activity).filterState : null;
            if (filterState != null) {
                if (activity instanceof GallatorFragmentActivity && !filterState.changed) {
                    Object currentFragment = ((GallatorFragmentActivity) activity).getCurrentFragment();
                    if (!(currentFragment instanceof MyFilesFragment)) {
                        filterState.changed = true;
                    }
                }
            }
        }
        // The callback runs in a later main-thread message, not inside finish, so it always runs
        // on the main thread. When finish is called on the main thread, any code after the call
        // runs first.
        new Handler(Looper.getMainLooper()).post(() -> callback.finish(response));
    }

    /**
     * Does nothing once the activity is gone. With an exception, its message replaces the resource
     * text, unless the message is empty.
     */
    public void showError(ApiException ex, int msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String errorMsg = activity.getString(msg);
        if (ex != null) {
            StringBuilder work = new StringBuilder();
            if (!StringUtils.isEmpty(ex.message)) {
                work.append(ex.message).append("\n");
            }
            // work is filled only by a non-empty message, so an exception with no message keeps
            // the resource text; a message gets a trailing newline, e.g. "Quota full" becomes
            // "Quota full\n".
            if (work.length() > 0) {
                errorMsg = work.toString();
            }
        }
        DialogUtils.showMessageSafe(activity, errorMsg, DialogClickListener2.CANCEL_LISTENER);
    }

    /**
     * Marker type with no members; BulkTrashTask casts the instance it receives to
     * SelectionCallback.
     */
    public static interface TaskMarker<T> {
    }

    public static interface ResultCallback<Result> {
        public void finish(Result result);
    }

}
