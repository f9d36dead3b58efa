/*
 * Serves as the focus listener for two unrelated views, and the constructor used fixes both mode
 * and the types that onFocusChange casts target and listener to. For the rename dialog it posts a
 * SettingsPopulator to the name field on every focus change, gained or lost, so that work runs
 * after the current focus event. For the search query view, gaining focus is turned into a click
 * on the stored listener, and losing focus does nothing.
 */
package app.rename;

import android.app.Activity;
import android.view.View;

import cz.gallator.app.v3.view.SearchQueryView;

import ui.SettingsPopulator;

import java.util.Objects;

public final class FocusListener implements View.OnFocusChangeListener {
    public final Object target;
    public final Object listener;

    // 0: rename dialog name field, 1: search query view
    public final int mode;

    public FocusListener(RenameFileDialog target,
                         Activity listener) {
        mode = 0;
        this.target = target;
        this.listener = listener;
    }

    public FocusListener(SearchQueryView target,
                         View.OnClickListener listener) {
        mode = 1;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only the two constructors set mode, so it is always 0 or 1, and anything but 0 takes the
        // search branch.
        switch(mode) {
            case 0: {
                RenameFileDialog renameFileDialog = (RenameFileDialog) target;
                Activity activity = (Activity) listener;
                renameFileDialog.nameField.post(new SettingsPopulator(renameFileDialog, activity));
                return;
            }
            default: {
                SearchQueryView searchQueryView = (SearchQueryView) target;
                View.OnClickListener onClickListener = (View.OnClickListener) listener;
                int defaultState = SearchQueryView.DEFAULT_STATE;
                Objects.requireNonNull(searchQueryView);
                if (hasFocus) {
                    onClickListener.onClick(searchQueryView);
                }
                return;
            }
        }
    }
}
