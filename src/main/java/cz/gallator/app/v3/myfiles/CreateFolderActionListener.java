package cz.gallator.app.v3.myfiles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.biometric.g0_2;

import cz.gallator.app.R;

import dialogs.CreateFolderClickListener;

import app.log.Logger;

import sheet.ActionAdapter;

import sheet.ActionItem;

/**
 * Action listening create new folder
 */
public class CreateFolderActionListener implements ActionAdapter.ActionItemListener {

    public final MyFilesFragment fragment;

    public CreateFolderActionListener(MyFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(int position, ActionItem item, View clickedView) {
        return false;
    }

    @Override
    public void onItemClick(ActionAdapter adapter, int position, ActionItem item, View clickedView) {
        if (item.titleRes.equals(R.string.create_folder)) {
            adapter.dismiss();
            if (fragment.currentFolder == null) {
                Logger.log("ExampleApp", "currentFolder == null - unable createNewFolder");
                return;
            }
            // Open the dialog for user to fill the name for the new folder.
            LayoutInflater inflater = fragment.X != null ? fragment.X : fragment.t0(null);
            View view = inflater.inflate(R.layout.create_folder_dialog, null);
            EditText nameView = (EditText) view.findViewById(R.id.folder_name);

            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(fragment.K());
            builder.d(R.string.create_folder);
            builder.a.r = view;
            builder.a.q = 0;
            builder.c(android.R.string.ok, new CreateFolderClickListener(fragment, nameView));
            builder.b(android.R.string.cancel, g0_2.B);
            builder.a().show();
        }
    }
}
