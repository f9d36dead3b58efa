/*
 * Common Parcelable base for image and video gallery entries.
 */
package app.media;

import android.os.Parcelable;

public abstract class GalleryItem implements Parcelable {
}
