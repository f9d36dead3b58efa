package listener;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen whose close button was tapped.
 */
public class CloseButtonListener implements View.OnClickListener {
    public final Activity activity;

    public CloseButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
