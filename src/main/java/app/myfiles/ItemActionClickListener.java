/*
 * Handles a click on an entry in a file's action menu: action 0 renames the file, 1 moves it, and
 * any other value deletes it. Each branch wraps the single item in a one-element list and starts
 * the matching task. The task gets a MyFilesCallbacks bound to the fragment with a code for that
 * branch. The branch then logs the action name to analytics.
 */
package app.myfiles;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;

import api.ContextApi;

import app.api.model.FileListItem;
import app.fileops.DeleteFilesTask;
import app.fileops.FileDeleteCallback;
import app.fileops.MoveFilesTask;
import app.fileops.RenameFileDialogTask;

import cz.gallator.app.v3.myfiles.MyFilesFragment;

import analytics.Analytics;
import adapter.ListenerAdapter;

public final class ItemActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Every value other than 0 and 1 falls through to delete.
     */
    public final int action;
    public final MyFilesFragment fragment;
    public final FileListItem item;

    public ItemActionClickListener(MyFilesFragment fragment, FileListItem item, int action) {
        this.action = action;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MyFilesFragment fragment = this.fragment;
                FileListItem item = this.item;
                new RenameFileDialogTask(fragment, item, new MyFilesCallbacks(fragment, 17)).showDialog();
                Analytics.getInstance().logAction(fragment.getContext(), "rename");
                return;
            }
            case 1: {
                MyFilesFragment fragment = this.fragment;
                FileListItem item = this.item;
                MoveFilesTask moveTask = new MoveFilesTask(fragment.getActivity(), fragment.getCurrentFolderPath(), Collections.singletonList(item), new MyFilesCallbacks(fragment, 14));
                // The move starts from a folder picker, which receives the task's targetSlug and a
                // ListenerAdapter around the task. The cast requires the task's activity to be a
                // FragmentActivity.
                MyFilesFragment.showSelectFolderDialog((FragmentActivity) moveTask.getActivity(), moveTask.targetSlug, new ListenerAdapter(moveTask), null);
                Analytics.getInstance().logAction(fragment.getContext(), "move");
                return;
            }
            default: {
                MyFilesFragment fragment = this.fragment;
                FileListItem item = this.item;
                DeleteFilesTask deleteTask = new DeleteFilesTask(fragment.getActivity(), Collections.singletonList(item), new MyFilesCallbacks(fragment, 15));
                // Delete shows no dialog here. The request for the task's files goes out on this
                // click, and FileDeleteCallback handles the result.
                ContextApi.fromContext(deleteTask.getActivity()).fileApi.deleteItems(deleteTask.files, new FileDeleteCallback(deleteTask));
                Analytics.getInstance().logAction(fragment.getContext(), "delete");
                return;
            }
        }
    }
}
