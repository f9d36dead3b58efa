/*
 * Restates the universal image loader's four load callbacks as this package's own listener type,
 * each keyed by a string and the target view.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Image 加载监听
 */
public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    void onLoadingFailed(String key, View view, FailReason failReason);

    void onLoadingComplete(String key, View view, Bitmap loadedBitmap);

    void onLoadingStarted(String key, View view);

    void onLoadingCancelled(String key, View view);
}
