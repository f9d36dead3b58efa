/*
 * Adapter for the chooser list: position 0 is always the parent row, and position n shows files
 * entry n-1, so 3 files give 4 rows. The owner must be a FileChooserBase, whose isSelectable picks
 * each row's view type and whose selection sets are synced during binding.
 */
package cz.gallator.app.v3.filechooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import cz.gallator.app.R;

import java.io.File;

public class FileChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final FileChooserContract owner;
    public SortedList<File> files = null;

    public FileChooserAdapter(final FileChooserContract owner) {
        this.owner = owner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three row kinds share one layout, and each holder hides or shows its own parts.
        View view = LayoutInflater.from((FileChooserBase) owner).inflate(R.layout.activity_file_chooser_row, parent, false);
        RecyclerView.ViewHolder vh;
        // Type 0 is the parent row, 2 a checkable entry and anything else a plain entry, matching
        // getItemViewType.
        switch (viewType) {
            case 0:
                vh = ((FileChooserBase) owner).new ParentDirViewHolder(view);
                break;
            case 2:
                vh = ((FileChooserBase) owner).new CheckableFileViewHolder(view);
                break;
            default:
                vh = ((FileChooserBase) owner).new FileItemViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((FileChooserBase.ParentDirViewHolder) holder).nameView.setText("..");
        } else {
            FileChooserBase.FileItemViewHolder fileHolder = (FileChooserBase.FileItemViewHolder) holder;
            File fso = files.get(position - 1);
            FileChooserBase base = (FileChooserBase) owner;

            fileHolder.bind(fso);

            // Recycled holders carry old check state, so every bind resets the checkbox and
            // selectedViews from selectedFiles.
            if (base.isSelectable(fso)) {
                final boolean isSelected = base.selectedFiles.contains(fso);
                if (isSelected) {
                    base.selectedViews.add((FileChooserBase.CheckableFileViewHolder) fileHolder);
                    ((FileChooserBase.CheckableFileViewHolder) fileHolder).checkBox.setChecked(true);
                } else {
                    base.selectedViews.remove(fileHolder);
                    ((FileChooserBase.CheckableFileViewHolder) fileHolder).checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // There are no rows, not even the parent row, until a listing has loaded.
        return (files == null) ? 0 : files.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            File fso = files.get(position - 1);
            return ((FileChooserBase) owner).isSelectable(fso) ? 2 : 1;
        }
    }
}
