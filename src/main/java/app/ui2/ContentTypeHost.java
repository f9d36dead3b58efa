/*
 * Inflates the filter bar layout into this frame and exposes its content-type filter and sort
 * spinner, so callers can reach either view and show or hide each one on its own.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cz.gallator.app.R;
import cz.gallator.app.v3.view.ContentTypeFilterView;
import cz.gallator.app.v3.view.SpinnerView;

public class ContentTypeHost extends FrameLayout {

    public ContentTypeFilterView contentTypeFilterView;
    public SpinnerView sortSpinnerView;

    public ContentTypeHost(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout to the frame and returns the frame,
        // so the lookups below search the freshly inflated children.
        View view = FrameLayout.inflate(getContext(), R.layout.v3_filters_view, this);
        contentTypeFilterView = view.findViewById(R.id.content_filter);
        sortSpinnerView = view.findViewById(R.id.sort_spinner);
    }

    public ContentTypeFilterView getContentTypeFilterView() {
        return contentTypeFilterView;
    }

    public SpinnerView getSortSpinnerView() {
        return sortSpinnerView;
    }

    public void setContentTypeFilterVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
        contentTypeFilterView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSortSpinnerViewVisible(boolean visible) {
        sortSpinnerView.setVisibility(visible ? VISIBLE : GONE);
    }
}
