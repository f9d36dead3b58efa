/*
 * Builds a main-menu grid from five buttons found after inflation and five menu entries, and pairs
 * button i with entry i by index. onFinishInflate hides all buttons, registers the entries, and
 * counts how many pass their optional visibility checks. It then shows or hides each button, sets
 * its label and icon, and wires a click handler that passes the entry key to the listener set
 * through setButtonClickListener. When not every entry is visible, the second button of a pair
 * gets new layout params if that pair holds fewer than two visible buttons.
 */
package cz.gallator.app.mainmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

import cz.gallator.app.R;
import cz.gallator.app.mainmenu.MainMenuButton;

import d.i.l.f_2;

import shared.app.core.account.CreditsAvailability;
import shared.app.core.model.OperatorType;
import shared.app.core.util.CheckedItemsUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMenuGridLayout extends d.p.c.a {
    /**
     * Entries must stay in button order, and there must be at least as many entries as buttons,
     * because the layout loop reads items.get(i) for each button index.
     */
    public List<GridItem> items;
    public List<MainMenuButton> buttons;
    /**
     * Read at click time, so it can be set before or after inflation; while it is null, clicks do
     * nothing.
     */
    public ItemClickListener buttonClickListener;

    public MainMenuGridLayout(Context context) {
        super(context);
    }

    public MainMenuGridLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuGridLayout(Context context, @Nullable AttributeSet attrs, int defaultAttributes) {
        super(context, attrs, defaultAttributes);
    }
    public void setButtonClickListener(ItemClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    {
        items = new ArrayList<>();
        buttons = new ArrayList<>();
    }

    public final void addButton(MainMenuButton button) {
        // Every button starts GONE, and only the loop in onFinishInflate can make it VISIBLE
        // again.
        buttons.add(button);
        button.setVisibility(GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        addButton(findViewById(R.id.grid_btn_1));
        addButton(findViewById(R.id.grid_btn_2));
        addButton(findViewById(R.id.grid_btn_3));
        addButton(findViewById(R.id.grid_btn_4));
        addButton(findViewById(R.id.grid_btn_5));

        // The first argument is the key given to onItemClick; the order of these calls decides
        // which of grid_btn_1 to grid_btn_5 shows each entry.
        items.add(new GridItem("my_files", R.string.my_files, R.drawable.ic_vector_home));
        items.add(new GridItem("downloaded_files", R.string.downloaded_files, R.drawable.ic_vector_download));
        // Shown only when credits are not disabled and the operator type is not Other; the check
        // reads the view's context again on each isVisible call.
        items.add(new GridItem(
                "buy_credits",
                R.string.buy_credits,
                R.drawable.ic_vector_mobile_phone,
                () -> !CreditsAvailability.isDisabled(getContext()) && CheckedItemsUtil.getOperatorType(getContext()) != OperatorType.Other
        ));
        items.add(new GridItem("credits_pricing", R.string.credits_pricing, R.drawable.ic_vector_euro, () -> !CreditsAvailability.isDisabled(getContext())));
        items.add(new GridItem("open_folder", R.string.open_folder_with_downloaded_Files, R.drawable.ic_vector_open_folder));

        int visibleItemsCount = 0;
        for (GridItem item : items) {
            if (item.isVisible()) {
                visibleItemsCount += 1;
            }
        }
        // With all five entries visible nothing is re-laid out; if credits are disabled, both
        // credit entries hide, 3 are visible, and the pair check is enabled.
        boolean centerLastButton = visibleItemsCount != buttons.size();


        // Counts the visible buttons in the current pair of indices and is reset after every
        // second index.
        int currentRowidx = 0;
        for (int i = 0; i < buttons.size(); i++) {
            MainMenuButton button = buttons.get(i);
            GridItem gridItem = items.get(i);
            boolean visible = gridItem.isVisible();
            if (visible) {
                currentRowidx += 1;
            }
            button.setVisibility(visible ? VISIBLE : GONE);
            button.setText(gridItem.labelRes);
            button.setIcon(gridItem.iconRes);

            button.setOnClickListener(view -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onItemClick(gridItem.key, view);
                }
            });
            // Trace with only buy_credits hidden (4 visible): at i=1 pair 0–1 ends with a count of
            // 2, so nothing changes; at i=3 pair 2–3 ends with a count of 1, so the button at
            // index 3 gets new layout params; index 4 never ends a pair and is not checked.
            if (centerLastButton && (i + 1) % 2 == 0 && (i + 1) > 0) {
                if (currentRowidx < 2) {
                    // last element in the row spans both columns
                    n_2 layoutParams = (n_2)button.getLayoutParams();
                    layoutParams.b_3 = a(0, 2);
                    layoutParams.a_4 = layoutParams.a_4.a(a(Gravity.FILL, false));
                    layoutParams.b_3 = layoutParams.b_3.a(a(Gravity.FILL, true));
                    button.setLayoutParams(layoutParams);
                }
                currentRowidx = 0;
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(String key, View view);
    }

    /**
     * A non-static inner class, so isVisible can call the enclosing view's isInEditMode.
     */
    public class GridItem {
        public String key;
        public int iconRes;
        public int labelRes;
        public f_2<Boolean> visibilityCheck;

        public GridItem(String key, int labelRes, int iconRes) {
            this.key = key;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.visibilityCheck = null;
        }

        public GridItem(String key, int labelRes, int iconRes, f_2<Boolean> visibilityCheck) {
            this.key = key;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.visibilityCheck = visibilityCheck;
        }

        /**
         * Entries without a check are always visible; in the layout editor every entry counts as
         * visible and the check is skipped.
         */
        public boolean isVisible() {
            if (visibilityCheck != null && !isInEditMode()) {
                return visibilityCheck.get();
            }
            return true;
        }

    }

}
