package scroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a list to a position (0 for the top) when run.
 */
public final class ScrollToTopRunnable implements Runnable {
    public final RecyclerView list;
    public final int position;

    public ScrollToTopRunnable(RecyclerView list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        if (list != null) {
            list.scrollToPosition(position);
        }
    }
}
