package app.downloads.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.model.FileListItem;
import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;
import cz.gallator.app.v3.downloads.LocalFilesRow;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import cz.gallator.app.v3.view.MultiselectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The local (downloaded) files tab: lists the files of the download records, newest first, with
 * multiselect delete and a cleanup of failed and stopped downloads. The "modal_view" argument
 * (LocalFilesActivity) lists only finished downloads.
 */
public class LocalFilesFragment extends HomepageTabsFragment {
    public final List<FileListItem> items = new ArrayList<>();
    public LocalFilesAdapter adapter;
    public GallatorRecyclerView filesList;
    public LinearLayoutManager layoutManager;
    public View emptyView;
    public View progressView;
    public MultiselectLayout multiselectLayout;
    /**
     * Row whose download waits for a choice of the user.
     */
    public LocalFilesRow pendingRow;

    @Override
    public String getAnalyticsName() {
        return "local_files";
    }

    public boolean isModalMode() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("modal_view", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_local_files, container, false);
        filesList = view.findViewById(R.id.files_list);
        layoutManager = new SafeLinearLayoutManager(getContext());
        filesList.setLayoutManager(layoutManager);
        emptyView = view.findViewById(R.id.empty_view);
        progressView = view.findViewById(R.id.progress);

        // The action ids are the title strings, which LocalFilesSelectionCallback.onAction checks.
        multiselectLayout = view.findViewById(R.id.multiselect_menu);
        multiselectLayout.addMenuItem(R.drawable.v3_ic_vector_trash, R.string.delete, Integer.MAX_VALUE);
        multiselectLayout.addMenuItem(R.drawable.v3_ic_vector_cleanup_16, R.string.cleanup, Integer.MAX_VALUE);
        multiselectLayout.setOnActionClickListener(new LocalFilesSelectionCallback(this, 0));
        multiselectLayout.setMultiselectHeaderLayout(view.findViewById(R.id.multiselect_header));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
    }

    /**
     * Builds the list again from the download records, off the main thread.
     */
    public void loadFiles() {
        new Thread(new FileListSorter(this)).start();
    }

    /**
     * Called by FileListSorter before it reads the records.
     */
    public void onLoadingStarted() {
        if (progressView != null && items.isEmpty()) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the sorted files of FileListSorter; the adapter is made on the first call.
     */
    public void showFiles(List<FileListItem> files) {
        if (getActivity() == null || filesList == null) {
            return;
        }
        items.clear();
        items.addAll(files);
        if (adapter == null) {
            adapter = new LocalFilesAdapter(getActivity(), items, filesList, this);
            adapter.selectionStateListener = new LocalFilesSelectionCallback(this, 0);
            adapter.choiceDisabled = true;
            adapter.attachMultiselectLayout(multiselectLayout);
            filesList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the records of failed and stopped downloads and of files that are gone, off the main
     * thread; onCleanupFinished gets the count.
     */
    public void startCleanup() {
        if (adapter != null) {
            adapter.clearSelection();
        }
        Context context = getContext();
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        if (downloadManager != null) {
            new Thread(new CleanupTask(context, downloadManager, new LocalFilesSelectionCallback(this, 0))).start();
        }
    }

    public void onCleanupFinished(int count) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, context.getString(R.string.cleaned_x_files, count), Toast.LENGTH_LONG).show();
        loadFiles();
    }
}
