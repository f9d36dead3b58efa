/*
 * Lays out items like LinearLayoutManager (vertical and not reversed when built from a Context
 * alone), but catches any exception from a layout pass and logs it instead of propagating it.
 */
package cz.gallator.app.utils.views.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass throws, children may stay partly laid out until the next pass.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
