/*
 * Builds the list shown on the local files screen. When run, it posts a loading start to the main
 * thread and collects the FileListItem of each active download. It then sorts them newest first
 * and posts the result to the fragment after a 200 ms delay. In modal mode, only items whose
 * refreshed state is 6010 are kept.
 */
package app.downloads.ui2;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.api.model.FileListItem;
import cz.gallator.app.v3.downloads.v2.DownloadManager2;
import app.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class FileListSorter implements Runnable, Comparator<FileListItem> {
    public final FragmentActivity activity;
    public final LocalFilesFragment fragment;

    public FileListSorter(LocalFilesFragment localFilesFragment) {
        this.fragment = localFilesFragment;
        // The activity is captured once here and used for every later timestamp and state lookup.
        this.activity = localFilesFragment.getActivity();
    }

    @Override
    public int compare(FileListItem fileListItem, FileListItem fileListItem2) {
        // The arguments are swapped to sort by descending timestamp. With timestamps 100 and 200,
        // compare returns 1 for (100, 200), so the item with 200 comes first.
        return Long.compare(fileListItem2.getTimestamp(this.activity), fileListItem.getTimestamp(this.activity));
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        LocalFilesFragment localFilesFragment = this.fragment;
        Objects.requireNonNull(localFilesFragment);
        handler.post(localFilesFragment::onLoadingStarted);
        ArrayList arrayList = new ArrayList();
        DownloadManager2 downloadManager2 = DownloadManager2.getInstance(this.activity);
        if (downloadManager2 != null) {
            ConcurrentHashMap<String, DownloadListenerHub> concurrentHashMap = downloadManager2.activeDownloads;
            // With no manager or no active downloads, the empty list is still sorted and posted,
            // so the fragment always gets a showFiles call.
            if (concurrentHashMap != null && concurrentHashMap.size() > 0) {
                for (DownloadListenerHub downloadListenerHub : concurrentHashMap.values()) {
                    if (downloadListenerHub != null) {
                        FileListItem fileListItem = downloadListenerHub.fileListItem;
                        if (fileListItem != null) {
                            if (this.fragment.isModalMode() && fileListItem.refreshState(this.activity) != 6010) {
                                Logger.debug("GallatorAPP", "Ignoring not downloaded fli: " + fileListItem.name + ", because we are in modal mode...");
                            } else {
                                arrayList.add(fileListItem);
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(arrayList, this);
        handler.postDelayed(() -> this.fragment.showFiles(arrayList), 200L);
    }
}
