/*
 * Handles the two buttons of the folder-selection dialog with one listener class, whose integer
 * kind picks the behaviour. Kind 0 dismisses the dialog and unchecks the checkbox held by the
 * dialog's dismiss listener. Any other kind reports the fragment's current folder to the dialog's
 * folder-select listener and then dismisses the dialog.
 */
package app.myfiles;

import android.view.View;
import android.widget.CheckBox;

import app.api.model.FolderInfo;

import cz.gallator.app.v3.myfiles.MyFilesFragment;

import menu.MenuSelectListener;

public final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * Set at construction: 0 selects the cancel behaviour, and every other value selects the
     * confirm behaviour.
     */
    public final int kind;
    public final MyFilesFragment.SelectFolderDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    MyFilesFragment.SelectFolderDialog dialog = this.dialog;
                                        dialog.dismiss();
                    // The cancel listener is expected to be a MenuSelectListener whose view is a
                    // CheckBox; any other type throws ClassCastException in the cast below.
                    MyFilesFragment.SelectFolderDialog.SelectFolderCancelListener cancelListener = dialog.dismissListener;
                    if (cancelListener != null) {
                        ((CheckBox) ((MenuSelectListener) cancelListener).view).setChecked(false);
                    }
                    return;
                }
            default:
                {
                    MyFilesFragment.SelectFolderDialog dialog = this.dialog;
                    MyFilesFragment fragment = dialog.filesFragment;
                    // With no fragment the dialog stays open, because dismiss is only reached
                    // inside this branch.
                    if (fragment != null) {
                        FolderInfo currentFolder = fragment.currentFolder;
                        // A null current folder still dismisses the dialog but reports nothing to
                        // the listener.
                        if (currentFolder != null) {
                            MyFilesFragment.SelectFolderDialog.FolderSelectListener confirmListener = dialog.folderSelectListener;
                            if (confirmListener != null) {
                                confirmListener.onFolderSelected(currentFolder);
                            }
                        }
                        dialog.dismiss();
                    }
                    return;
                }
        }
    }

    public DialogButtonClickListener(MyFilesFragment.SelectFolderDialog selectFolderDialog, int i) {
        this.kind = i;
        this.dialog = selectFolderDialog;
    }
}
