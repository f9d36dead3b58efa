package adapters;

import app.bottomsheet.ActionAdapter;
import app.downloads.ui.DownloadActionMenu;

/**
 * The header of a bottom sheet: a title (type 24) or an icon drawn by a bitmap provider (type 0);
 * PopupStyle.inflateSheet binds it by type.
 */
public class ListenerAdapter implements ActionAdapter.HeaderInfo {
    public final int type;
    public final Object payload;

    public ListenerAdapter(Object title) {
        this.type = 24;
        this.payload = title;
    }

    public ListenerAdapter(DownloadActionMenu.BitmapProvider iconProvider) {
        this.type = 0;
        this.payload = iconProvider;
    }
}
