/*
 * Inflates a bottom-sheet layout made of an optional header and one row per ActionItem, each with
 * an icon, text and a RowClickListener. Every created row is kept in rows so that a click can
 * restyle all of them. When highlightText is set, row text is coloured by selection state, and
 * every styled row is passed to the host's bindItem. After a click the host is dismissed only when
 * dismissOnClick is true.
 */
package app.bottomsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.gallator.app.R;

import adapters.ListenerAdapter;
import app.bottomsheet.ActionAdapter.ActionItemListener;
import app.bottomsheet.ActionAdapter.HeaderInfo;
import app.bottomsheet.ActionAdapter.ItemBindListener;
import app.downloads.ui.DownloadActionMenu;
import app.ui.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class PopupStyle {
    public final ActionAdapter host;
    /**
     * inflateSheet only appends here, so building twice with one instance makes clicks restyle the
     * earlier rows as well.
     */
    public final List<View> rows = new ArrayList<>();
    /**
     * When false, styleRow leaves the text colour alone and only calls the host hook.
     */
    public boolean highlightText = true;
    public boolean dismissOnClick = false;

    public PopupStyle(ActionAdapter host) {
        this.host = host;
    }

    public View buildSheet(Context context, List<ActionItem> items, Object header, ItemBindListener bindListener, ActionItemListener listener) {
        // The text-header layout is always used. The header object is wrapped in a
        // ListenerAdapter, which inflateSheet reads back through its type and payload fields.
        return inflateSheet(context, items, R.layout.v3_dialog_uloztobottomsheet_container, R.layout.v3_dialog_uloztobottomsheet_text_header, new ListenerAdapter(header), bindListener, listener);
    }

    public View inflateSheet(Context context, List<ActionItem> items, int containerId, int headerId, HeaderInfo header, ItemBindListener bindListener, ActionItemListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View inflated = inflater.inflate(containerId, null);
        final ViewGroup container = inflated.findViewById(R.id.container);

        // A headerId of -1 skips the header. Otherwise header is cast to ListenerAdapter without a
        // check.
        if (headerId != -1) {
            final View headerView = inflater.inflate(headerId, null);
            final ListenerAdapter adapter = (ListenerAdapter) header;
            // Type 24 sets the payload as text on the header TextView. Any other type treats the
            // payload as a BitmapProvider for an ImageView, and a null provider hides the header.
            switch (adapter.type) {
                case 24:
                    final Object title = adapter.payload;
                    FileSizeFormatter.setTextValue(title, (TextView) headerView);
                    break;
                default:
                    final DownloadActionMenu.BitmapProvider iconProvider = (DownloadActionMenu.BitmapProvider) adapter.payload;
                    if (iconProvider == null) {
                        headerView.setVisibility(View.GONE);
                    } else {
                        final Bitmap iconBitmap = iconProvider.createIcon();
                        ((ImageView) headerView).setImageBitmap(iconBitmap);
                    }
                    break;
            }
            container.addView(headerView);
        }

        for (int i = 0; i < items.size(); i++) {
            final ActionItem a = items.get(i);
            final View row = inflater.inflate(R.layout.v3_dialog_uloztobottomsheet_row, null);
            // The selection state is asked for before styling, so a row the listener reports as
            // selected starts in the accent colour.
            final boolean yellow = listener.isSelected(i, a, row);
            final ImageView icon = row.findViewById(R.id.icon);
            // An icon of -1 hides the whole icon container instead of leaving an empty slot.
            if (a.iconRes == -1) {
                row.findViewById(R.id.icon_container).setVisibility(View.GONE);
            } else {
                icon.setImageResource(a.iconRes);
            }
            final TextView text = row.findViewById(R.id.text);
            FileSizeFormatter.setTextValue(a.text, text);
            // The listener captures this builder, the row and its index, so a click can restyle
            // rows and report the position.
            row.setOnClickListener(new RowClickListener(this, context, a, row, listener, i));
            // Registered before styling so the row takes part in every later click restyle.
            rows.add(row);
            styleRow(context, a, row, yellow);
            // The optional hook runs after the default styling, so it can override colours.
            if (bindListener != null) {
                bindListener.onItemBound(i, a, row, yellow);
            }
            container.addView(row);
        }

        return inflated;
    }

    /**
     * Sets the accent colour when selected and the dark colour otherwise, skipping rows without a
     * text view. The host is always called afterwards, so host styling is reapplied on every
     * restyle.
     */
    public void styleRow(Context context, final ActionItem a, View row, boolean yellow) {
        if (highlightText) {
            final TextView text = row.findViewById(R.id.text);
            if (text != null) {
                text.setTextColor(ContextCompat.getColor(
                        context,
                        yellow ? R.color.v3_accent : R.color.dark_var)
                );
            }
        }
        host.bindItem(context, a, row, yellow);
    }
}
