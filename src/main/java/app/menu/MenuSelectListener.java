package app.menu;

import android.graphics.Bitmap;
import android.view.View;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;
import app.downloads.ui.DownloadActionMenu;
import app.ui.KeyboardUtils;

/**
 * For a row's menu, the icon: the row drawn into a bitmap. For a sort popup, the hook each bound
 * row goes through; the popup styles its rows itself.
 */
public final class MenuSelectListener implements DownloadActionMenu.BitmapProvider, ActionAdapter.ItemBindListener {
    public final Object target;

    public MenuSelectListener(Object target) {
        this.target = target;
    }

    @Override
    public Bitmap createIcon() {
        return KeyboardUtils.captureBitmap((View) target);
    }

    @Override
    public void onItemBound(int i, ActionItem item, View view, boolean yellow) {
    }
}
