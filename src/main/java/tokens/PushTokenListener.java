package tokens;

import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Shows the FCM push token in the developer settings once the token task completes; a failed task
 * leaves the view as it is.
 */
public final class PushTokenListener implements OnCompleteListener<String> {
    public final TextView view;

    public PushTokenListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            view.setText(task.getResult());
        }
    }
}
