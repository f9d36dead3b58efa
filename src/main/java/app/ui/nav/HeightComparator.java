/*
 * Orders MeasuredView items tallest first. Heights 300 and 120 compare as -1, so 300 sorts ahead.
 */
package app.ui.nav;

import java.util.Comparator;

public class HeightComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MeasuredView view1 = (MeasuredView) o1;
        MeasuredView view2 = (MeasuredView) o2;
        return view1.getContentHeight() > view2.getContentHeight() ? -1 : view1.getContentHeight() < view2.getContentHeight() ? 1 : 0;
    }

    /**
     * The list argument is not kept.
     */
    public HeightComparator(ViewList list) {}
}
