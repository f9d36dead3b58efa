package menu;

import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Shows the Firebase installation id in the developer settings when it has been read.
 */
public final class MenuSelectListener implements OnSuccessListener<String> {
    public final TextView view;

    public MenuSelectListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String id) {
        view.setText(id);
    }
}
