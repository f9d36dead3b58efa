/*
 * Resizes and recolors the two dots named by BasePageListener as a drag progresses: the first
 * index shrinks and the second grows. When indicator.t and indicator.s differ, a color blend also
 * follows offset. The indicator is then invalidated so the new sizes and colors are drawn.
 */
package app.indicator;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import numbers.MathUtils;

public class DotsScrollListener extends BasePageListener {
    public final DotsIndicator indicator;

    public DotsScrollListener(DotsIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void animateDots(int lastPage, int currentPage, float offset) {
        // -1 means there is no dot to shrink, so nothing changes.
        if (lastPage == -1) {
            return;
        }
        ImageView lastDot = indicator.b.get(lastPage);
        int lastDotWidth = (int) MathUtils.interpolate(1.0F, offset, (indicator.r - 1.0F) * indicator.o, indicator.o);
        ViewGroup.LayoutParams lp = lastDot.getLayoutParams();
        lp.width = lastDotWidth;
        lastDot.setLayoutParams(lp);
        if (currentPage == -1) {
            return;
        }
        ImageView dotToEnlarge = indicator.b.get(currentPage);
        if (dotToEnlarge != null) {
            // Linear in offset: with o 16, r 2.5 and offset 0.5 the width is 1.5 * 16 * 0.5 + 16 =
            // 28; offset 0 gives o and offset 1 gives r * o.
            int enlargedWidth = (int) ((indicator.r - 1.0F) * indicator.o * offset + indicator.o);
            ViewGroup.LayoutParams lp2 = dotToEnlarge.getLayoutParams();
            lp2.width = enlargedWidth;
            dotToEnlarge.setLayoutParams(lp2);
            // Color
            DotColorDrawable toShrinkDrawable = (DotColorDrawable) lastDot.getBackground();
            DotColorDrawable toEnlargeDrawable = (DotColorDrawable) dotToEnlarge.getBackground();
            if (indicator.t != indicator.s) {
                // The shrinking dot gets evaluate(offset, t, s) and the growing one gets
                // evaluate(offset, s, t).
                int evaluatedColorToEnlarge = (Integer) indicator.w.evaluate(offset, indicator.t, indicator.s);
                int evaluatedColorToShrink = (Integer) indicator.w.evaluate(offset, indicator.s, indicator.t);
                toEnlargeDrawable.setColor(evaluatedColorToShrink);
                // With indicator.u set, a shrinking dot at or before n.getCurrentItem() stays at
                // color t instead of blending.
                if (indicator.u && lastPage <= indicator.n.getCurrentItem()) {
                    toShrinkDrawable.setColor(indicator.t);
                } else {
                    toShrinkDrawable.setColor(evaluatedColorToEnlarge);
                }
            }
        }

        indicator.invalidate();
    }
}
