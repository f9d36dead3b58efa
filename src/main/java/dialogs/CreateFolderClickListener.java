/*
 * On the dialog's button, builds a create-folder request from the typed name and sends it through
 * the fragment's current folder, with a callback bound to the fragment for the reply.
 */
package dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import api.request.CreateFolderRequest;
import app.myfiles.FolderCreateCallback;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

/** Creates a folder with the typed name in the folder the fragment shows. */
public class CreateFolderClickListener implements DialogInterface.OnClickListener {
    public final MyFilesFragment fragment;
    public final EditText nameView;

    public CreateFolderClickListener(MyFilesFragment fragment, EditText nameView) {
        this.fragment = fragment;
        this.nameView = nameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CreateFolderRequest request = new CreateFolderRequest();
        // Surrounding spaces are trimmed; an empty name is still sent.
        request.primary = nameView.getText().toString().trim();
        fragment.currentFolder.createFolder(fragment.requireContext(), request, new FolderCreateCallback(fragment));
    }
}
