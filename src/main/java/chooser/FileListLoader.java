package chooser;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.recyclerview.widget.SortedList;

import cz.gallator.app.v3.filechooser.FileChooserActivity;

import java.io.File;

/**
 * Lists the chooser's current folder in the background: folders first, then by name ignoring
 * case. A folder that can't be read gives an empty list.
 */
public class FileListLoader extends AsyncTaskLoader<SortedList<File>> {
    public final FileChooserActivity chooser;

    public FileListLoader(Context context, FileChooserActivity chooser) {
        super(context);
        this.chooser = chooser;
    }

    @Override
    public SortedList<File> loadInBackground() {
        SortedList<File> files = new SortedList<>(File.class, new SortedList.Callback<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                boolean lhsDir = chooser.isDirectoryFile(lhs);
                if (lhsDir != chooser.isDirectoryFile(rhs)) {
                    return lhsDir ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

            @Override
            public boolean areContentsTheSame(File oldItem, File newItem) {
                return oldItem.getAbsolutePath().equals(newItem.getAbsolutePath());
            }

            @Override
            public boolean areItemsTheSame(File item1, File item2) {
                return item1.getAbsolutePath().equals(item2.getAbsolutePath());
            }

            // The list is built off the main thread and shown whole by onLoadFinished, so the
            // changes are not passed on one by one.
            @Override
            public void onChanged(int position, int count) {
            }

            @Override
            public void onInserted(int position, int count) {
            }

            @Override
            public void onRemoved(int position, int count) {
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
            }
        });
        File dir = chooser.currentDir;
        File[] listed = dir == null ? null : dir.listFiles();
        if (listed != null) {
            files.beginBatchedUpdates();
            for (File file : listed) {
                files.add(file);
            }
            files.endBatchedUpdates();
        }
        return files;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
