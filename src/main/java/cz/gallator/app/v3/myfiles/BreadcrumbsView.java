/*
 * Shows a horizontal trail of folders, one text item per entry in items, inside a scroll view.
 * pushFolder appends a folder unless it is already present, then calls rebuildItems. rebuildItems
 * throws away and re-inflates every item view, colours the last one as the current folder and
 * gives each earlier one a ViewClickListener built from this view and that folder. After the next
 * layout it scrolls to the right end. The whole trail is hidden when it would show nothing or only
 * the root folder.
 */
package cz.gallator.app.v3.myfiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import breadcrumbs.ViewClickListener;

import androidx.core.content.ContextCompat;

import app.api.model.FolderInfo;

import cz.gallator.app.R;

import java.util.ArrayList;
import java.util.List;

public class BreadcrumbsView extends FrameLayout {

    public OnFolderClickListener listener;

    public HorizontalScrollView scrollView;

    public LinearLayout itemContainer;

    /**
     * Adapter items
     */
    public final List<FolderInfo> items = new ArrayList<>();

    public BreadcrumbsView(Context context) {
        super(context);
        // Attaches the breadcrumb layout to this view, so the lookups below find views inside it.
        View root = inflate(getContext(), R.layout.v3_breadcrumbs_view, this);
        root.findViewById(R.id.folder_icon);
        scrollView = (HorizontalScrollView) root.findViewById(R.id.scroll_view);
        itemContainer = (LinearLayout) root.findViewById(R.id.item_container);
    }

    public interface OnFolderClickListener {
        void onFolderClick(FolderInfo folder);
    }

    public void rebuildItems() {
        itemContainer.removeAllViews();
        int count = items.size();
        // Hidden only for an empty list or a single root entry. With count 0 or a lone root folder
        // the trail is gone; with one non-root folder, or two or more entries, it is shown.
        if (count <= 1 && (items.isEmpty() || items.get(0).isRoot())) {
            scrollView.setVisibility(GONE);
        } else {
            scrollView.setVisibility(VISIBLE);
            for (int i = 0; i < count; i++) {
                FolderInfo item = items.get(i);
                // The last entry is the folder being viewed. It gets the accent colour and no
                // click listener, while earlier entries are grey and clickable.
                boolean isLast = i == count - 1;
                // Inflated without a parent and added below. The layout's root element must be
                // ItemView or this cast fails.
                ItemView itemView = (ItemView) inflate(getContext(), R.layout.v3_breadcrumbs_view_item, null);
                TextView text = itemView.getNameTextView();
                text.setTextColor(ContextCompat.getColor(getContext(), isLast ? R.color.v3_accent : R.color.v3_gray_9f));
                text.setText(item.name);
                if (!isLast) {
                    text.setOnClickListener(new ViewClickListener(this, item));
                }
                itemContainer.addView(itemView);
            }
            // scroll to end
            scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removes itself so it runs once per rebuild. It scrolls only after layout,
                    // when the new children have their width and fullScroll can reach the true
                    // end.
                    scrollView.removeOnLayoutChangeListener(this);
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    public void pushFolder(FolderInfo item) {
        if (item == null) {
            return;
        }
        // Duplicates are detected with FolderInfo.equals. A repeated folder is not added again,
        // but the views are still rebuilt.
        if (!items.contains(item)) {
            items.add(item);
        }
        rebuildItems();
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public static class ItemView extends LinearLayout {

        public TextView nameTextView;

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextView getNameTextView() {
            return nameTextView;
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            // Stays null until inflation finishes, so getNameTextView is only usable on an
            // inflated item.
            nameTextView = (TextView) findViewById(R.id.name);
        }
    }
}
