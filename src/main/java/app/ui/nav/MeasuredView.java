/*
 * Pairs a view with an included flag and a height field, and reports the view's content height.
 */
package app.ui.nav;

import android.view.View;
import android.widget.ScrollView;

public class MeasuredView {
    public View view;
    public boolean included;
    public int height;

    public MeasuredView(View view, boolean included) {
        this.view = view;
        this.included = included;
    }

    public int getContentHeight() {
        // Views that are GONE count as zero height.
        if (view.getVisibility() == View.GONE) {
            return 0;
        }

        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            int paddingHeight = scrollView.getPaddingBottom() + scrollView.getPaddingTop();
            // A ScrollView reports its first child's measured height plus its vertical padding, so
            // 8 top, 8 bottom and a 400 child give 416. It expects a child at index 0.
            int measuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
            return paddingHeight + measuredHeight;
        }

        return view.getMeasuredHeight();
    }
}
