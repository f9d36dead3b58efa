/*
 * Serves as the focus listener for two unrelated views, and the constructor used fixes both mode
 * and the types that onFocusChange casts target and listener to. For the rename dialog it posts a
 * request for the soft keyboard to the name field on every focus change, gained or lost, so that
 * it runs after the current focus event. For the search query view, gaining focus is turned into a click
 * on the stored listener, and losing focus does nothing.
 */
package app.rename;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cz.gallator.app.v3.view.SearchQueryView;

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
                renameFileDialog.nameField.post(() -> ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(renameFileDialog.nameField, InputMethodManager.SHOW_IMPLICIT));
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
