/*
 * A row overlay that inflates its layout into itself and hands clicks on its more button to an
 * ActionClickListener bound to this layout. A listener set through setOnItemChangedListener is
 * stored for reporting a changed file.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.api.model.FileListItem;

import cz.gallator.app.R;

import app.banner.ActionClickListener;

public class RowContextActionLayout extends FrameLayout {
    public static final int DEFAULT_POSITION = 0;
    public View anchorView;
    public ItemChangedListener itemChangedListener;
    public FileListItem actionMenu;

    public RowContextActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = FrameLayout.inflate(context, R.layout.v3_row_context_action, this);
        View moreButton = rootView.findViewById(R.id.more);
        // The click listener receives this layout, so it can reach fields such as
        // itemChangedListener.
        moreButton.setOnClickListener(new ActionClickListener(this));
    }

    public void setOnItemChangedListener(ItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    /**
     * Gets the file a context action changed (e.g. after a rename).
     */
    public interface ItemChangedListener {
        void onItemChanged(FileListItem item);
    }
}
