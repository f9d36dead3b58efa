/*
 * Stops the shared ImageLoader while a RecyclerView is dragged or flung, depending on two flags,
 * and restarts it when scrolling comes to rest.
 */
package app.imageload;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Public and mutable, and null is allowed, in which case every scroll-state change is ignored.
     */
    public ImageLoader imageLoader = null;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public ImageScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
    this.imageLoader = imageLoader;
    this.pauseOnScroll = pauseOnScroll;
    this.pauseOnFling = pauseOnFling;
    }


    // Pauses loading while the list moves; resumes and wakes waiting loads once it stops.
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_SETTLING:
                // With pauseOnFling false the loader keeps running while the list settles after a
                // fling.
                if (imageLoader == null) {
                    return;
                }else if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (imageLoader == null) {
                    return;
                }else if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resume is called on every idle state, even when neither flag caused a pause.
                if (imageLoader != null) {
                    imageLoader.resume();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-pixel scroll deltas are not used; only state changes matter.
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i1) {

    }
}
