/*
 * Handles a click on an entry in a folder's action menu: action 0 renames the folder, 1 moves it,
 * and any other value deletes it. Each branch works on a one-element folder list and passes a
 * MyFilesCallbacks bound to the fragment with its own code. It then logs the action name to
 * analytics. The flow matches ItemActionClickListener, except that delete goes through the folder
 * API by slug.
 */
package app.myfiles;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;

import api.request.SlugListRequest;

import api.ContextApi;

import app.api.model.FolderInfo;
import app.fileops.DeleteFoldersTask;
import app.fileops.FolderDeleteCallback;
import app.fileops.MoveFoldersTask;
import app.fileops.RenameFolderDialogTask;

import cz.gallator.app.v3.myfiles.MyFilesFragment;

import analytics.Analytics;
import adapter.ListenerAdapter;

public final class SelectionActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Every value except 0 and 1 deletes.
     */
    public final int action;
    public final MyFilesFragment fragment;
    public final FolderInfo folder;

    public SelectionActionClickListener(MyFilesFragment fragment, FolderInfo folder, int action) {
        this.action = action;
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MyFilesFragment fragment = this.fragment;
                FolderInfo folder = this.folder;
                new RenameFolderDialogTask(fragment, folder, new MyFilesCallbacks(fragment, 13)).showDialog();
                Analytics.getInstance().logAction(fragment.getContext(), "rename");
                return;
            }
            case 1: {
                MyFilesFragment fragment = this.fragment;
                FolderInfo folder = this.folder;
                MoveFoldersTask moveTask = new MoveFoldersTask(fragment.getActivity(), fragment.getCurrentFolderPath(), Collections.singletonList(folder), new MyFilesCallbacks(fragment, 18));
                // The move waits on the folder picker, which receives the task's targetSlug and a
                // ListenerAdapter around the task. The activity must be a FragmentActivity for the
                // cast to succeed.
                MyFilesFragment.showSelectFolderDialog((FragmentActivity) moveTask.getActivity(), moveTask.targetSlug, new ListenerAdapter(moveTask), null);
                Analytics.getInstance().logAction(fragment.getContext(), "move");
                return;
            }
            default: {
                MyFilesFragment fragment = this.fragment;
                FolderInfo folder = this.folder;
                DeleteFoldersTask deleteTask = new DeleteFoldersTask(fragment.getActivity(), Collections.singletonList(folder), new MyFilesCallbacks(fragment, 16));
                SlugListRequest request = new SlugListRequest(0);
                // The request carries folder slugs, not folder objects. With the single folder
                // used here, it holds one slug.
                for (FolderInfo selected : deleteTask.folders) {
                    request.getSlugs().add(selected.slug);
                }

                // The delete request is sent on this click, with no confirmation step here.
                // FolderDeleteCallback passes the reply back to the task.
                ContextApi.fromContext(deleteTask.getActivity()).folderApi.deleteFolders(request, new FolderDeleteCallback(deleteTask));
                Analytics.getInstance().logAction(fragment.getContext(), "delete");
                return;
            }
        }
    }
}
