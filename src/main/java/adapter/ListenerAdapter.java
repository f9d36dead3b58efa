/*
 * Sends the move requests for the task it was built with once the user picks a destination folder,
 * dispatching on the task's runtime type; each branch reports to the callback class paired with
 * that task.
 */
package adapter;

import api.ContextApi;
import api.request.ItemList;
import app.api.model.FolderInfo;
import app.fileops.MoveFilesCallback;
import app.fileops.MoveFilesCallback2;
import app.fileops.MoveFilesTask;
import app.fileops.MoveFoldersCallback;
import app.fileops.MoveFoldersCallback2;
import app.fileops.MoveFoldersTask;
import app.fileops.MoveItemsTask;
import callbacks.ResultCallback;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

/** Moves a task's files and folders into the folder picked in the folder dialog. */
public class ListenerAdapter implements MyFilesFragment.SelectFolderDialog.FolderSelectListener {
    /**
     * Only the three constructors set it, so it is always one of the three task types.
     */
    public final Object task;

    public ListenerAdapter(MoveItemsTask task) {
        this.task = task;
    }

    public ListenerAdapter(MoveFilesTask task) {
        this.task = task;
    }

    public ListenerAdapter(MoveFoldersTask task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFolderSelected(FolderInfo folder) {
        // The two single-kind tasks are tested first, so the final branch can cast to the mixed
        // task.
        if (task instanceof MoveFilesTask) {
            MoveFilesTask files = (MoveFilesTask) task;
            ContextApi.fromContext(files.getActivity()).fileApi.moveItemsToFolder(files.files, folder, (ResultCallback) new MoveFilesCallback(files));
        } else if (task instanceof MoveFoldersTask) {
            MoveFoldersTask folders = (MoveFoldersTask) task;
            // The destination slug is written into the task's own request before it is sent.
            folders.items.url = folder.slug;
            ContextApi.fromContext(folders.getActivity()).folderApi.moveFolders(folders.items, new MoveFoldersCallback(folders));
        } else {
            MoveItemsTask items = (MoveItemsTask) task;
            ContextApi api = ContextApi.fromContext(items.getActivity());
            // Files and folders go in separate requests, each sent only when its list is
            // non-empty, so both or neither may run.
            if (!items.files.isEmpty()) {
                api.fileApi.moveItemsToFolder(items.files, folder, (ResultCallback) new MoveFilesCallback2(items));
            }
            if (!items.folders.isEmpty()) {
                ItemList request = new ItemList(1);
                request.url = folder.slug;
                for (FolderInfo f : items.folders) {
                    ((java.util.List<String>) request.items).add(f.slug);
                }
                api.folderApi.moveFolders(request, new MoveFoldersCallback2(items));
            }
        }
    }
}
