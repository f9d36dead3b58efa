/*
 * Shows how full the downloads location is, whether it sits on an SD card or internal storage, and
 * its free and total size. onFinishInflate looks up the three child views and fills them at once.
 * setStorageDetailsVisibility refreshes them again whenever the view is made visible. Each refresh
 * reads the downloads directory from AppConfig and its free and total space from StorageUtils. A
 * child view is updated only if its lookup found it.
 */
package cz.gallator.app.v3.storage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import app.session.AppConfig;

import app.storage.StorageUtils;

import app.ui.FileSizeFormatter;

import app.log.Logger;

import java.io.File;

import text.StringUtils;

public class StorageInfoView extends RelativeLayout {
    public TextView titleView;

    public ProgressBar progressBar;

    public TextView sizeView;

    public StorageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.storage_title);
        progressBar = findViewById(R.id.storage_progress);
        sizeView = findViewById(R.id.storage_size);
        updateStorageInfo();
    }

    public void updateStorageInfo() {
        // Layout editor previews skip the refresh, which reads preferences and storage.
        if (isInEditMode()) {
            return;
        }
        Context context = getContext();
        Uri uri = AppConfig.getDownloadsDirectory(context);
        long free = StorageUtils.getFreeSpace(context, uri);
        long total = StorageUtils.getTotalSpace(context, uri);
        if (progressBar != null) {
            // Progress is the used share in percent: free 25 of total 100 gives (1 - 0.25) * 100 =
            // 75.
            int progress = (int) ((1.0f - ((float) free / total)) * 100);
            progressBar.setProgress(progress);
        }
        if (titleView != null) {
            String downloadDir = AppConfig.getDownloadsDirectory(context).getPath();
            boolean isSdcard;
            try {
                if (StringUtils.isEmpty(downloadDir)) {
                    isSdcard = false;
                } else {
                    // The second entry of getDownloadDirs is taken as the SD card directory. It
                    // counts only if it is writable and its absolute path appears inside the
                    // download path.
                    File[] allDirs = StorageUtils.getDownloadDirs(context);
                    File sdcardDir =
                            allDirs.length > 1 ? allDirs[1] : null;
                    if (sdcardDir != null && sdcardDir.canWrite()
                            && downloadDir.contains(sdcardDir.getAbsolutePath())) {
                        isSdcard = true;
                    } else if (downloadDir.contains(":") && downloadDir.contains("-")) {
                        isSdcard = true;
                    } else {
                        isSdcard = false;
                        for (String alias : StorageUtils.SD_CARD_DIR_NAMES) {
                            if (alias != null && (downloadDir.contains("mnt/" + alias) ||
                                    downloadDir.contains("storage/" + alias))) {
                                isSdcard = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during detection is logged, and the title falls back to internal
                // storage.
                Logger.logException(e);
                isSdcard = false;
            }
            titleView.setVisibility(VISIBLE);
            titleView.setText(isSdcard ? R.string.sdcard_storage : R.string.internal_storage);
        }

        if (sizeView != null) {
            String sizeString = String.format(
                    context.getString(R.string.available_from_total_size),
                    FileSizeFormatter.formatBytes(free),
                    FileSizeFormatter.formatBytes(total));
            sizeView.setText(sizeString);
        }
    }

    public void setStorageDetailsVisibility(int storageDetailsVisibility) {
        // Repeated calls with the same value do nothing. The initial -1 matches no visibility
        // constant, so the first call always applies.
        if (this.storageDetailsVisibility == storageDetailsVisibility) {
            return;
        }
        this.storageDetailsVisibility = storageDetailsVisibility;
        if (storageDetailsVisibility == VISIBLE) {
            // Refreshing before the view is shown means the numbers are current when they appear.
            updateStorageInfo();
        }
        setVisibility(storageDetailsVisibility);
    }

    public int storageDetailsVisibility = -1;
}
