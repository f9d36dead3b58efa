package menu;

import cz.gallator.app.v3.myfiles.MyFilesFragment;

import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Shows the Firebase installation id in the developer settings when it has been read; as the
 * folder picker's cancel listener it holds the checkbox that cancelling unchecks.
 */
public final class MenuSelectListener implements OnSuccessListener<String>, MyFilesFragment.SelectFolderDialog.SelectFolderCancelListener {
    public final TextView view;

    public MenuSelectListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(String id) {
        view.setText(id);
    }
}
