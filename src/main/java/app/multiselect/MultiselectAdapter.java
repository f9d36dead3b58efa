/*
 * Adds long-press multiselect to a recycler adapter. On each bind, a SelectableItem row gets click
 * and long-click listeners for its position. A long press enters selection: multiselectActive
 * becomes true, the recycler switches to choice mode 2, and a back callback is enabled. Short
 * clicks toggle checks, and clearSelection undoes all of it. setMultiselectMode and
 * updateLayoutVisibility keep the rest of the UI in step with selection. This covers the visible
 * rows' selection mode, the multiselect layout, and the bottom navigation and tabs. It also covers
 * the content-type filter, sort spinner, search and upload controls of a MyFilesFragment host.
 */
package app.multiselect;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ActionClickListener;
import app.downloads.ui2.HomepageTabsFragment;
import app.myfiles.MyFilesCallbacks;

import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.homepage.HomepageAppBarLayout;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.view.MultiselectLayout;

import app.ui2.ContentTypeHost;

import java.util.List;
import java.util.Set;

import recycler.BaseViewHolder;
import recycler.RecyclerAdapter;

public abstract class MultiselectAdapter<T, VH extends BaseViewHolder> extends RecyclerAdapter<T, VH> {
    /**
     * A long press starts a selection only while this is true, and it sets the flag back to false.
     * clearSelection sets it to true again. While it is false, updateLayoutVisibility toggles the
     * bottom navigation and tabs.
     */
    public boolean choiceDisabled;
    public ClearListener clearListener;
    public MultiselectHost host;
    public ItemSelectionCallback itemSelectionCallback;
    public MultiselectLayout multiselectLayout;
    public final GallatorRecyclerView recyclerView;
    /**
     * Starts disabled. The long-click listener enables it and clearSelection disables it, so back
     * presses are claimed only during a selection.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {

        @Override
        public void handleOnBackPressed() {
           MultiselectAdapter<T, VH> multiselectAdapter = MultiselectAdapter.this;
            // Choice mode 2 is the mode a long press sets. Outside it, this callback leaves the
            // selection untouched.
            if (multiselectAdapter.recyclerView.getChoiceMode() == 2) {
                multiselectAdapter.clearSelection();
            }
        }
    };
    /**
     * Whether selection mode is on. Change it through setMultiselectMode so the views and host
     * follow.
     */
    public boolean multiselectActive;
    public SelectionStateListener selectionStateListener;

    public interface ClearListener {

        void onSelectionCleared(RecyclerView recyclerView);
    }
    public interface ItemSelectionCallback {

        boolean onItemLongClicked(RecyclerView recyclerView, View view, int position, Object item);
    }

    public interface MultiselectHost {
    }

    public interface SelectionStateListener {

        void onItemClicked(RecyclerView recyclerView, View view, int position, Object item, boolean multiselectActive);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindPosition(position);
        View physicalView = holder.itemView;
        if (physicalView instanceof SelectableItem) {
            SelectableItem gallatorMultiselectItem = (SelectableItem) physicalView;

            // Each listener captures this bind's position, so both are replaced on every bind to
            // stay correct after rows are recycled.
            gallatorMultiselectItem.setOnItemLongClickListener( new MultiselectLongClickListener(this,position,gallatorMultiselectItem));
            gallatorMultiselectItem.setOnItemClickListener(new MultiselectClickListener(this,position,gallatorMultiselectItem));
        }
    }

    /**
     * Subclass hook. clearSelection and reselectItems only touch positions for which it returns
     * true, and the default accepts every position.
     */
    public boolean isItemSelectable(int position, MultiselectAdapter adapter) {
        return true;
    }

    public MultiselectAdapter(Context context, List<T> data, GallatorRecyclerView recyclerView) {
        super(context, data);
        this.recyclerView = recyclerView;
        // The back callback is only registered for a ComponentActivity context. Otherwise back
        // presses never reach it.
        if (context instanceof ComponentActivity) {
            final ComponentActivity activity = (ComponentActivity) context;
            activity.getOnBackPressedDispatcher().addCallback(activity, this.backPressedCallback);
            // Registered only while the recycler view is attached to a window.
            recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before adding keeps a single registration. It also puts the
                    // callback last in the dispatcher, which consults the most recently added
                    // callbacks first.
                    backPressedCallback.remove();
                    activity.getOnBackPressedDispatcher().addCallback(activity, backPressedCallback);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    backPressedCallback.remove();
                }
            });
        }
    }

    public void clearSelection() {
        // This runs while choiceDisabled is still false, so updateLayoutVisibility can restore the
        // bottom navigation and tabs. choiceDisabled becomes true only afterwards.
        setMultiselectMode(false);
        this.recyclerView.clearChoices();

        for (int i = 0; i < getItemCount(); i++) {
            if (isItemSelectable(i, this)) {
                this.recyclerView.setItemChecked(i, false, true);
            }
        }
        // Choice mode 0 makes the click listener stop toggling checks on short clicks.
        this.recyclerView.setChoiceMode(0);
        this.choiceDisabled = true;
        // Rebinds every row so the unchecked state is drawn.
        notifyDataSetChanged();
        this.backPressedCallback.setEnabled(false);

        if (this.clearListener != null) {
            this.clearListener.onSelectionCleared(this.recyclerView);
        }
    }

    /**
     * Checks every selectable position, but only while selection mode is on. It then redraws the
     * rows and shows the new checked count in the multiselect layout.
     */
    public void reselectItems() {
        if (this.multiselectActive) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isItemSelectable(i, this)) {
                    this.recyclerView.setItemChecked(i, true, false);
                }
            }
            notifyDataSetChanged();
            if (this.multiselectLayout != null) {
                this.multiselectLayout.updateSelectionCount(this.recyclerView.getCheckedItemCount());
            }
        }
    }

   public void setMultiselectMode(boolean active) {
        View itemView;
        // Acts only on a change, so a repeated call with the same value does no view or host work.
        if (this.multiselectActive != active) {

            this.multiselectActive = active;

            // Only holders bound at this moment are found. Rows without a holder are skipped here.
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(i);
                if (!(holder == null || (itemView = holder.itemView) == null || !(itemView instanceof CheckableItemView))) {
                    ((CheckableItemView) itemView).setSelectionMode(active);
                }
            }
           updateLayoutVisibility(this.multiselectActive);

            if (this.host != null) {
                // The host must be a MyFilesCallbacks, because it is cast without a check.
                MyFilesFragment fragment = ((MyFilesCallbacks) this.host).fragment;

                    Set<String> sortOptionKeys = MyFilesFragment.SORT_OPTION_KEYS;
                    ContentTypeHost contentTypeHost = fragment.controller;
                    // The filter is hidden while selecting and also when the query has no
                    // filetype. Example: active false with a null filetype still gives 8 (GONE).
                    contentTypeHost.getContentTypeFilterView().setVisibility( active || (fragment.fileQuery.filetype == null) ? 8 : 0);
                    contentTypeHost.getSortSpinnerView().setVisibility( active ? 8 : 0);
                    HomepageAppBarLayout homepageAppBarLayout = fragment.appBarLayout;
                    if (homepageAppBarLayout != null) {
                        homepageAppBarLayout.getSearchQueryView().getSearchContainer().setVisibility( active ? 8 : 0);
                    }
                    fragment.updateUploadButtonVisibility( active ? 8 : 0);

            }
        }
    }

    /**
     * Does nothing without a multiselect layout. The bottom navigation and tabs change only for a
     * HomepageActivityV3 while choiceDisabled is false, and always to the opposite of the layout's
     * visibility.
     */
    public final void updateLayoutVisibility(boolean visible) {
        if (this.multiselectLayout != null) {
            this.multiselectLayout.setVisibility( visible ? 0 : 8);


            Context context = this.context;
            if (!this.choiceDisabled && (context instanceof HomepageActivityV3)) {
             HomepageActivityV3 homepageActivityV3 = (HomepageActivityV3) context;
                homepageActivityV3.bottomNavigationView.setVisibility( visible ? 8 : 0);
                Fragment currentFragment = homepageActivityV3.getCurrentFragment();
                if (currentFragment instanceof HomepageTabsFragment) {
                    ((HomepageTabsFragment) currentFragment).setTabsVisible( !visible);
                }

            }
        }
    }

    /**
     * Subclass hook checked by both click listeners before they act on a position. The default
     * accepts all positions.
     */
    public boolean canSelectItem(int position, MultiselectAdapter adapter) {
        return true;
    }

    /**
     * Requires a non-null layout. The layout gets this adapter's recycler and a dismiss listener
     * built with this adapter, and it starts hidden.
     */
    public void attachMultiselectLayout(MultiselectLayout multiselectLayout2) {
        this.multiselectLayout = multiselectLayout2;
        this.multiselectLayout.setRecyclerView(this.recyclerView);
        this.multiselectLayout.setOnDismissListener(new ActionClickListener(this));
        updateLayoutVisibility(false);
    }
}
