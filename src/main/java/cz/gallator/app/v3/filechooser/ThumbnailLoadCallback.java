/*
 * Callback for an image load into a row icon. When the loaded URI matches the requested path, the
 * bitmap is shown; otherwise the same path is requested again.
 */
package cz.gallator.app.v3.filechooser;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.image.ImageLoaderHelper;
import app.imageload.ImageLoadingListener;

public class ThumbnailLoadCallback extends SimpleImageLoadingListener implements ImageLoadingListener {
    public final String path;
    public final FileChooserBase.FileItemViewHolder holder;

    public ThumbnailLoadCallback(final FileChooserBase.FileItemViewHolder h, final String p) {
        holder = h;
        path = p;
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap bit) {
        // On a mismatch, the same holder and path are requested again with a fresh callback, so
        // each mismatch starts another load.
        if (path.equals(imageUri)) {
            holder.iconView.setImageBitmap(bit);
        } else {
            FileChooserBase.FileItemViewHolder h = holder;
            String p = path;
            ImageLoaderHelper.displayImage(h.getChooser(), p, h.iconView, new ThumbnailLoadCallback(h, p));
        }
    }
}
