/*
 * Holds a folder move as the target slug plus the moved folders' slugs, gathered into an ItemList.
 */
package app.fileops;

import androidx.fragment.app.FragmentActivity;

import app.api.model.FolderInfo;

import java.util.List;

import api.request.ItemList;

public class MoveFoldersTask extends ActivityTask<Void> {

    public final ItemList items = new ItemList(1);
    public final String targetSlug;

    @Override
    public boolean isUiTask() {
        return true;
    }

    public MoveFoldersTask(FragmentActivity activity, String targetSlug, List<FolderInfo> items, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        this.targetSlug = targetSlug;
        // Only slugs are kept, in input order, with duplicates left as given; the FolderInfo
        // objects themselves are not retained.
        for (FolderInfo item : items) {
            ((List) this.items.items).add(item.slug);
        }
    }
}
