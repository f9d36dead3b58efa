/*
 * Subclasses SwipeRecyclerView without adding behavior, keeping only the constructor that layout
 * inflation calls.
 */
package cz.gallator.app.utils.views.recycler;

import android.content.Context;
import android.util.AttributeSet;

import app.multiselect.SwipeRecyclerView;

public class GallatorRecyclerView extends SwipeRecyclerView {
    public GallatorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
