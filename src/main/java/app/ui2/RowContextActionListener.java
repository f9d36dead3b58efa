/*
 * Serves a row context layout in two ways: it captures the layout's anchor view as the icon bitmap
 * for the download action menu, and it binds a chosen file back through the layout's item-changed
 * listener. The classId constructor argument is not stored.
 */
package app.ui2;

import android.graphics.Bitmap;

import app.api.model.FileListItem;
import app.downloads.ui.DownloadActionMenu;
import app.fileops.ActivityTask;
import app.ui.KeyboardUtils;
import cz.gallator.app.v3.view.RowContextActionLayout;

public final class RowContextActionListener implements DownloadActionMenu.BitmapProvider, ActivityTask.ResultCallback {
    public final RowContextActionLayout layout;

    @Override
    public Bitmap createIcon() {
        RowContextActionLayout layout = this.layout;
        int position = RowContextActionLayout.DEFAULT_POSITION;
        // 8 and 0 are View.GONE and View.VISIBLE; the layout is hidden only during the capture and
        // is always left visible afterwards, whatever its visibility was before.
        layout.setVisibility(8);
        Bitmap bitmap = KeyboardUtils.captureBitmap(layout.anchorView);
        layout.setVisibility(0);
        return bitmap;
    }

    @Override
    public void finish(Object obj) {
        RowContextActionLayout layout = this.layout;
        // The result must be a FileListItem, otherwise the cast throws ClassCastException.
        FileListItem item = (FileListItem) obj;
        RowContextActionLayout.ItemChangedListener itemChangedListener = layout.itemChangedListener;
        // With no listener set, the selection is dropped.
        if (itemChangedListener != null) {
            itemChangedListener.onItemChanged(item);
        }
    }

    public RowContextActionListener(RowContextActionLayout rowContextActionLayout, int classId) {
        this.layout = rowContextActionLayout;
    }
}
