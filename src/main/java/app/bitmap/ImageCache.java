/*
 * Defines a bitmap cache keyed by URL, with lookup, insert, removal and key listing.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.util.Collection;

public interface ImageCache {
    Bitmap getBitmap(String url);
    boolean putBitmap(String url, Bitmap bitmap);
    Bitmap remove(String url);
    Collection<String> keys();
}
