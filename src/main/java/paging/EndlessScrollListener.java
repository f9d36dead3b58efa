package paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.BaseFileListFragment;

import com.faltenreich.skeletonlayout.Skeleton;

/**
 * Listener of the result list scroll state.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The number of visible items in the list.
     */
    public int visibleItemCount;

    /**
     * The total number of items in the list.
     */
    public int totalItemCount;

    /**
     * Current page number.
     */
    public int currentPage;

    /**
     * The total number of previous items in the list.
     */
    public int previousTotalItemCount;

    /**
     * The User is scrolling state.
     */
    public boolean isScrolling;

    /**
     * True if loading is in progress.
     */
    public boolean loading;

    /**
     * The LinearLayoutManager of the list.
     */
    public final LinearLayoutManager layoutManager;

    /**
     * Time of the last load request, -1 if none was made yet.
     */
    public long lastLoadTime = -1;

    /**
     * Creates scroll listener object.
     *
     * @param layoutManager The {@link LinearLayoutManager} of the result list.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        // The listener starts out loading, so the first scroll after items arrive counts as the
        // end of a load rather than triggering another one.
        this.layoutManager = layoutManager;
        loading = true;
    }

    /**
     * Resets the scrolling listener settings.
     */
    public void resetPage(int page) {
        // Zeroing the previous total lets the next non-empty list count as a finished load; the
        // given page becomes the base that the next finished load increments.
        this.previousTotalItemCount = 0;
        this.visibleItemCount = 0;
        this.totalItemCount = 0;
        this.currentPage = page;
        this.isScrolling = false;
        loading = true;
    }

    /**
     * Callback method to be invoked when the RecyclerView has been scrolled.
     *
     * @param view The RecyclerView which scrolled.
     * @param dx   The amount of horizontal scroll.
     * @param dy   The amount of vertical scroll.
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // The cast means this class only works when the instance is a
        // BaseFileListFragment.ScrollListener; any other subclass throws ClassCastException here.
        Skeleton progressHolder = ((BaseFileListFragment.ScrollListener) this).fragment.progressHolder;
        // React only while the progress holder exists and is not shown.
        if (progressHolder != null && !progressHolder.isSkeleton()) {
            // Scrolling down.
            if (dy > 0) {
                // The user is scrolling.
                if (isScrolling) {
                    // Obtain the visible number of items in the current item view.
                    visibleItemCount = view.getChildCount();
                    // Obtain the total number of items in the result list.
                    totalItemCount = layoutManager.getItemCount();
                    // Obtain the first visible item position.
                    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Check if loading is in progress and number of items have been incremented.
                    if (loading && (totalItemCount > previousTotalItemCount)) {
                        // A grown item count marks the pending load as done; an unchanged or
                        // shrunk count leaves loading set and blocks further requests.
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                        currentPage++;
                    }
                    // Load more items.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 4) &&
                            (lastLoadTime == -1 || System.currentTimeMillis() - lastLoadTime > 100)) {
                        // Requests closer than 100 ms apart are dropped so a fast fling does not
                        // queue several loads.
                        lastLoadTime = System.currentTimeMillis();
                        loading = true;
                        // Posting defers the load out of the scroll callback, which runs during
                        // layout; the fragment loads the page given as the position.
                        view.post(() -> ((BaseFileListFragment.ScrollListener) this).fragment.onItemSelected(currentPage));
                    }
                }
            }
        }
    }

    /**
     * Callback method to be invoked when the RecyclerView's scroll state changes.
     *
     * @param view  The RecyclerView whose scroll state has changed.
     * @param state The updated scroll state.
     */
    @Override
    public void onScrollStateChanged(RecyclerView view, int state) {
        // While the progress holder is shown, state changes are ignored, so isScrolling keeps its
        // previous value.
        Skeleton progressHolder = ((BaseFileListFragment.ScrollListener) this).fragment.progressHolder;
        if (progressHolder != null && !progressHolder.isSkeleton()) {
            // Idle state.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // Only drag and settle mark scrolling, so programmatic layout changes that report
                // dy without a scroll state never load more.
                isScrolling = false;
                // Settled or dragged state.
            } else if (state == RecyclerView.SCROLL_STATE_SETTLING || state == RecyclerView.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            }
        }
    }
}
