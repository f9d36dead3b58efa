/*
 * Presents bulk actions for the items checked in a GallatorRecyclerView as a bottom navigation bar
 * and moves extra actions into a popup. addMenuItem puts the first three entries on the bar. Once
 * three exist, it adds a "more" item and turns each further entry into an ActionItem for the
 * popup. A tap goes through onMenuItemSelected, which needs a recycler view with at least one
 * checked item. It then either opens the popup or calls the ActionListener with the checked
 * positions and objects. An optional header shows the selection count and follows this view's
 * visibility.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bottomsheet.ActionItem;
import app.bottomsheet.ActionPopup;

import app.ui2.MoreActionsListener;

public class MultiselectLayout extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    public BottomNavigationView bottomNavigation;
    public MenuItem moreMenuItem;
    public MultiselectHeaderLayout headerLayout;
    public GallatorRecyclerView listView;
    public ActionListener actionListener;
    /**
     * Holds every entry added, in order, whether it sits on the bar or in the popup.
     */
    public List<MenuEntry> menuItems = new ArrayList<>();

    public MultiselectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = FrameLayout.inflate(context, R.layout.v3_multiselect_menu, this);
        bottomNavigation = (BottomNavigationView) rootView.findViewById(R.id.bar);
        // Returning false from the handler keeps the tapped item from being shown as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onMenuItemSelected(this, item));
    }

    /**
     * Returns false when no ActionListener is set, and otherwise returns the listener's result.
     * listView must be set first, since it is read here without a null check.
     */
    public final boolean invokeAction(int actionId) {
        if (this.actionListener != null) {
            SparseBooleanArray checkedItemPositions;
            List<Object> checkedItems;

            checkedItemPositions = listView.getCheckedItemPositions();
            checkedItems = listView.getCheckedItems();

            return this.actionListener.onAction(actionId, checkedItemPositions, checkedItems);
        }

        return false;
    }

    public void resetMenuChecks() {
        Menu menu;

        menu = bottomNavigation.getMenu();

        // Group 0 is made checkable but not exclusive, and then every item is unchecked, so no bar
        // item appears selected.
        menu.setGroupCheckable(0, true, false);

        for (int i = menu.size() - 1; i >= 0; i--) {
            menu.getItem(i).setChecked(false);
        }
    }

    private List<ActionItem> getMoreActions() {
        ArrayList<ActionItem> actions;

        actions = new ArrayList<>();

        for (MenuEntry entry : menuItems) {
            ActionItem action;

            // Entries flagged inMoreMenu are skipped. Only entries with a non-null action are
            // collected, and addMenuItem sets an action just for overflow entries.
            if (entry.inMoreMenu) {
                continue;
            }

            action = entry.action;

            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }

    public Menu getMenu() {
        return this.bottomNavigation.getMenu();
    }

    public void updateSelectionCount(int count) {
        // The more item is shown only when at least one popup action exists.
        if (this.moreMenuItem != null) {
            int moreActionCount = getMoreActions().size();
            this.moreMenuItem.setVisible(moreActionCount > 0);
        }

        if (headerLayout != null) {
            headerLayout.setMultiselectCount(count);
        }
    }

    public List<MenuEntry> getMenuItems() {
        return menuItems;
    }

    public void addMenuItem(int iconRes, int title, int maxVisibleItems, Class<?>... acceptedClasses) {
        MenuEntry entry;
        Context context;
        Menu menu;
        boolean overflow;

        // maxVisibleItems is stored as the entry's order.
        entry = new MenuEntry(maxVisibleItems, acceptedClasses);
        context = getContext();
        menu = this.getMenu();

        this.resetMenuChecks();

        // Trace: calls one to three find 0, 1 and 2 items and add bar items. The fourth call finds
        // 3, adds the more item (making 4) and so goes to the popup, as does every later call.
        if (menu.size() == 3) {
            this.moreMenuItem = menu.add(0, R.string.more, 0, context.getString(R.string.more)).setIcon(R.drawable.v3_ic_vector_more);
        }

        overflow = menu.size() >= 3;

        if (overflow) {
            entry.action = new ActionItem(null, iconRes, title);
        }
        else {
            // The title resource id also serves as the menu item id, so invokeAction later
            // receives it as the action id.
            entry.menuItem = menu.add(0, title, 0, context.getString(title)).setIcon(iconRes);
        }

        this.menuItems.add(entry);
    }

    public void setMultiselectHeaderLayout(MultiselectHeaderLayout layout) {
        this.headerLayout = layout;
        // The header starts hidden and is shown later through setVisibility.
        this.headerLayout.setVisibility(View.GONE);
    }

    public void setOnActionClickListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnDismissListener(OnClickListener listener) {
        if (this.headerLayout != null) {
            this.headerLayout.setOnDismissListener(listener);
        }
    }

    public void setRecyclerView(GallatorRecyclerView listView) {
        this.listView = listView;
    }

    /**
     * Keeps the header's visibility in step with this layout.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (this.headerLayout != null) {
            this.headerLayout.setVisibility(visibility);
        }
    }


    public static boolean onMenuItemSelected(MultiselectLayout self, MenuItem menuItem) {
        // With no recycler view, or nothing checked, taps do nothing.
        if (self.listView == null || self.listView.getCheckedItemCount() < 1) {
            return false;
        }

        if (menuItem.getItemId() == R.string.more) {
            Context context;
            List<ActionItem> actions;
            ActionPopup popup;

            context = self.getContext();
            actions = self.getMoreActions();

            if (actions.size() < 1) {
                return false;
            }

            popup = new ActionPopup(context);
            popup.popupStyle.dismissOnClick = true;
            popup.popupStyle.highlightText = false;
            // MoreActionsListener gets this layout, so a choice in the popup can reach it.
            popup.showItems(context, actions, R.string.more_actions, new MoreActionsListener(self));
            // The "more" item itself is never shown as selected
            return false;
        }

        return self.invokeAction(menuItem.getItemId());
    }

    public interface ActionListener {
        boolean onAction(int actionId, SparseBooleanArray checkedItems, List<Object> multiselectedObjects);
    }

    public static class MenuEntry {
        public int order;
        public MenuItem menuItem;
        public boolean inMoreMenu;
        public ActionItem action;
        public List<Class<?>> acceptedClasses;

        public MenuEntry(int order, Class<?>... classes) {
            this.order = order;
            // The varargs array is wrapped as a fixed-size list.
            this.acceptedClasses = Arrays.asList(classes);
        }
    }
}
