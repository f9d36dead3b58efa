/*
 * Shows the app's configured storage location as a used-space bar, a title naming internal or SD
 * card storage, and an available-of-total size text. The figures are computed in
 * updateStorageInfo. It runs once after inflation and again each time setStorageDetailsVisibility
 * switches the view to VISIBLE. Each child view is optional, and a missing one is just skipped.
 */
package cz.gallator.app.files.storage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import e.f.a.c.b0.p;

import core.shared.app.AppSettings;
import core.shared.app.util.CheckedItemsUtil;
import core.shared.app.feature.storage.helper.StorageUtils;

import java.io.File;

public class StorageInfoView extends RelativeLayout {

	public TextView titleView;
	public ProgressBar progressBar;
	public TextView sizeView;

	/**
	 * Starts at -1, which matches no View visibility constant, so the first
	 * setStorageDetailsVisibility call always goes through.
	 */
	public int storageDetailsVisibility = -1;

	public StorageInfoView(Context context) {
		super(context);
	}

	public StorageInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StorageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setStorageDetailsVisibility(int visibility) {
		if (storageDetailsVisibility == visibility) {
			return; // ignore repeating calls of the same value
		}
		storageDetailsVisibility = visibility;
		// Figures are refreshed before the view is shown so it does not appear with old numbers;
		// hiding skips the storage queries.
		if (visibility == VISIBLE) {
			updateStorageInfo();
		}
		setVisibility(visibility);
	}

	public void updateStorageInfo() {
		// The layout editor preview has no real storage, so nothing is queried there.
		if (isInEditMode()) {
			return;
		}
		Context context = getContext();
		Uri basePath = AppSettings.getStoragePath(context);
		long availableSpace = StorageUtils.getAvailableSpace(context, basePath);
		long totalSpace = StorageUtils.getTotalSpace(context, basePath);
		if (progressBar != null) {
			// Progress is the used share in percent: 30 available of 120 total gives 0.25 free,
			// 0.75 used, so progress is 75.
			float val = (float) availableSpace / totalSpace;
			val = 1F - val;
			progressBar.setProgress((int) (val * 100F));
		}
		if (titleView != null) {
			boolean isOnSdCard = false;
			String storagePath = AppSettings.getStoragePath(context).getPath();
			// the path counts as SD card storage if it lies in a writable storage dir or looks like a removable volume
			try {
				// When this check passes, the path is treated as internal storage and the
				// remaining tests are skipped.
				if (i.c.u.c_2.a(storagePath)) {
					isOnSdCard = false;
				} else {
					isOnSdCard = false;
					for (File f : StorageUtils.getStorageDirs(context)) {
						if (f != null && f.canWrite() && storagePath.contains(f.getAbsolutePath())) {
							isOnSdCard = true;
							break;
						}
					}
					// A path holding both a colon and a dash, such as "/tree/ABCD-1234:Pictures",
					// is taken as a removable volume.
					if (!isOnSdCard && (storagePath.contains(":") && storagePath.contains("-"))) {
						isOnSdCard = true;
					}
					if (!isOnSdCard) {
						for (String drive : StorageUtils.sdCardNames) {
							if (drive != null && (storagePath.contains("mnt/" + drive) || storagePath.contains( "storage/" + drive))) {
								isOnSdCard = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception keeps whatever isOnSdCard held when it was thrown, and the title is
				// still set below.
				p.a(e);
			}
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(isOnSdCard ? R.string.sdcard_storage : R.string.internal_storage);
		}
		if (sizeView != null) {
			// The format string receives the available size first, then the total size.
			sizeView.setText(
					String.format(context.getString(R.string.available_from_total_size),
							CheckedItemsUtil.formatSize(availableSpace),
							CheckedItemsUtil.formatSize(totalSpace)
							)
					);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.storage_title);
		progressBar = (ProgressBar) findViewById(R.id.storage_progress);
		sizeView = (TextView) findViewById(R.id.storage_size);
		updateStorageInfo();
	}
}
