package cz.gallator.app.v3.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps the page spinner in step with the image load: it is shown when loading starts and hidden
 * when loading completes, fails or is cancelled.
 */
public class ProgressImageListener implements ImageLoadingListener {
    
    /**
     * A failed load hides the spinner.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.INVISIBLE);
    }
    
    public final FullscreenGalleryActivity.GalleryPagerAdapter adapter;
    public final ProgressBar                                   progressBar;
    
    public ProgressImageListener(FullscreenGalleryActivity.GalleryPagerAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }
    
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.INVISIBLE); // Hide the progressbar when the image is loaded
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE); // Start showing the progressbar at the start of the loading of the image
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.INVISIBLE); // Hide the progressbar when the image loading is cancelled
    }
}
