package storage;

import android.app.Activity;
import android.widget.TextView;

import app.api.model.FolderInfo;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

/**
 * Receives the folder picked for auto upload in the settings: stores it and shows its name.
 */
public final class SettingsHolder implements MyFilesFragment.SelectFolderDialog.FolderSelectListener {
    public final Activity activity;
    public final TextView folderView;

    public SettingsHolder(Activity activity, TextView folderView) {
        this.activity = activity;
        this.folderView = folderView;
    }

    @Override
    public void onFolderSelected(FolderInfo folder) {
        AutoUploadProvider.saveUploadFolder(activity, folder);
        folderView.setText(folder.name);
    }
}
