/*
 * Turns ViewPager scroll callbacks into a pair of dot indices for animateDots. currentPage holds
 * the selected page and lastPage holds the position from the previous callback, and both carry
 * over between calls. A dot that is being left behind is first reset to the width (int)
 * indicator.o. The class casts itself to DotsScrollListener to reach the indicator, so any other
 * subclass throws ClassCastException on its first scroll.
 */
package app.indicator;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageListener implements ViewPager.OnPageChangeListener {
    public int currentPage;
    public int lastPage;

    public abstract void animateDots(int lastPage, int currentPage, float positionOffset);

    @Override
    public final void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        int lastPageVisible = currentPage;
        int currentPageVisible = -1;

        // Runs when scrolling has settled (offset 0) on a page other than currentPage, or has
        // moved forward past it: the old dot shrinks back, and position becomes both the current
        // page and the shrinking index.
        if ((position != currentPage && positionOffset == 0f) || currentPage < position) {
            // reset the previously visible dot to its base size
            DotsScrollListener listener = (DotsScrollListener) this;
            ImageView lastDot = listener.indicator.b.get(lastPageVisible);
            int lastDotWidth = (int) listener.indicator.o;
            ViewGroup.LayoutParams lp = lastDot.getLayoutParams();
            lp.width = lastDotWidth;
            lastDot.setLayoutParams(lp);

            currentPage = position;
            lastPageVisible = currentPage;
        }
        // A jump of more than one page resets that dot and falls back to the position seen on the
        // previous callback.
        if (Math.abs(currentPage - position) > 1) {
            DotsScrollListener listener = (DotsScrollListener) this;
            ImageView lastDot = listener.indicator.b.get(lastPageVisible);
            int lastDotWidth = (int) listener.indicator.o;
            ViewGroup.LayoutParams lp = lastDot.getLayoutParams();
            lp.width = lastDotWidth;
            lastDot.setLayoutParams(lp);

            currentPage = lastPage;
        }

        // Forward drag: currentPage 3, position 3, offset 0.4 gives animateDots(3, 4, 0.4); on the
        // last dot the second index stays -1.
        if (currentPage == position && currentPage + 1 < ((DotsScrollListener) this).indicator.b.size()) {
            currentPageVisible = currentPage + 1;
        } else if (currentPage > position) {
            // Backward drag swaps the pair: currentPage 3, position 2, offset 0.7 gives
            // animateDots(2, 3, 0.7).
            currentPageVisible = lastPageVisible;
            lastPageVisible = currentPage - 1;
        }

        animateDots(lastPageVisible, currentPageVisible, positionOffset);

        // Read by the jump check on the next call.
        lastPage = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
