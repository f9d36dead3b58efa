/*
 * Reacts to the result of a folder-creation request made from the My Files fragment. On failure it
 * shows an error message built from the exception, reloads the folder currently shown and closes
 * the progress dialog. On success it opens the created folder, clearing the list first unless the
 * fragment is only picking a folder, and also closes the progress dialog.
 */
package app.myfiles;

import android.app.ProgressDialog;

import app.api.model.ApiException;
import app.api.model.FolderInfo;
import app.filelist.BaseGallatorFragment;
import app.ui.DialogUtils;

import callbacks.ResultCallback;

import cz.gallator.app.R;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

import java.util.Objects;

import app.log.Logger;

public class FolderCreateCallback implements ResultCallback {
    public final MyFilesFragment fragment;

    public FolderCreateCallback(MyFilesFragment myFilesFragment) {
        this.fragment = myFilesFragment;
    }

    @Override
    public void onFailure(Object obj, ApiException apiException) {
        FolderInfo folderInfo = (FolderInfo) obj;
        DialogUtils.showMessage(this.fragment.getContext(), ApiException.buildMessage(apiException, this.fragment.getString(R.string.folder_creation_an_error_occured)), null);
        MyFilesFragment myFilesFragment = this.fragment;
        FolderInfo currentFolder = myFilesFragment.currentFolder;
        if (currentFolder != null) {
            // With no current folder the list is left as it is, and only the progress-dialog
            // handling below runs.
            myFilesFragment.loadFolderContents(currentFolder.slug, true);
        }
        BaseGallatorFragment baseFragment = this.fragment;
        Objects.requireNonNull(baseFragment);
        // Any exception from dismissing is printed and logged, not rethrown; if dismiss throws,
        // the field keeps its old value.
        try {
            ProgressDialog progressDialog = baseFragment.progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field lets later code tell that no progress dialog is showing.
                baseFragment.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    @Override
    public void onSuccess(Object obj, int i) {
        FolderInfo folderInfo = (FolderInfo) obj;
        if (!this.fragment.selectFolderOnly) {
            this.fragment.clearAdapter();
        }
        // The new folder's slug is loaded, so the list shows the contents of the folder just
        // created.
        this.fragment.loadFolderContents(folderInfo.slug, true);
        MyFilesFragment myFilesFragment = this.fragment;
        myFilesFragment.getClass();
        try {
            if (myFilesFragment.progressDialog != null) {
                myFilesFragment.progressDialog.dismiss();
                myFilesFragment.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }
}
