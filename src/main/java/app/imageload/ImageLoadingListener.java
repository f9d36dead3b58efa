package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloader.LoadException;

/**
 * Image 加载监听
 */
public interface ImageLoadingListener {
    void onLoadingFailed(String key, View view, LoadException failReason);

    void onLoadingComplete(String key, View view, Bitmap loadedBitmap);

    void onLoadingStarted(String key, View view);

    void onLoadingCancelled(String key, View view);
}
