/*
 * Handles clicks in a bottom-sheet action list. When the clicked item's tag equals the
 * create-folder string resource, it closes the sheet and opens a dialog asking for a name for a
 * new folder in the fragment's current folder. The OK button hands the fragment and the name field
 * to CreateFolderClickListener; cancel only closes the dialog. isSelected returns false, so no
 * item is ever shown as selected.
 */
package cz.gallator.app.v3.myfiles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cz.gallator.app.R;

import dialogs.CreateFolderClickListener;

import app.log.Logger;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;

/**
 * Action listening create new folder
 */
public class CreateFolderActionListener implements ActionAdapter.ActionItemListener {

    public final MyFilesFragment fragment;

    public CreateFolderActionListener(MyFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSelected(int position, ActionItem item, View clickedView) {
        return false;
    }

    @Override
    public void onItemClick(ActionAdapter adapter, int position, ActionItem item, View clickedView) {
        // The tag is compared with the resource id boxed as an Integer. Items with any other tag
        // are ignored and the sheet stays open.
        if (item.tag.equals(R.string.create_folder)) {
            // The sheet is closed before the check below, so it also closes when no dialog
            // follows.
            adapter.dismiss();
            if (fragment.currentFolder == null) {
                Logger.log("ExampleApp", "currentFolder == null - unable createNewFolder");
                return;
            }
            // Open the dialog for user to fill the name for the new folder.
            LayoutInflater inflater = fragment.getLayoutInflater();
            // Inflated without a parent because the dialog becomes its container through setView.
            View view = inflater.inflate(R.layout.create_folder_dialog, null);
            EditText nameView = (EditText) view.findViewById(R.id.folder_name);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
            builder.setTitle(R.string.create_folder);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new CreateFolderClickListener(fragment, nameView));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }
}
