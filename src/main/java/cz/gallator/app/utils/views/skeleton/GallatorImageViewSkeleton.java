/*
 * Shows a remote image behind a skeleton placeholder while it loads. loadImage creates the
 * skeleton once per view, shows it, and hands the url to the image loader. The loader's callbacks
 * then set the bitmap, re-request on a mismatched uri, or fall back to a placeholder drawable.
 * Both public methods return this for chaining.
 */
package cz.gallator.app.utils.views.skeleton;

import app.helper.ActivityResultHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.image.ImageLoaderHelper;

import cz.gallator.app.R;

import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.log.Logger;

import text.StringUtils;

public class GallatorImageViewSkeleton extends AppCompatImageView {

    /**
     * Created on the first loadImage call and reused afterwards; the callbacks read this field
     * when they run.
     */
    public Skeleton skeleton;

    public GallatorImageViewSkeleton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GallatorImageViewSkeleton applyDefaultStyle() {
        setBackgroundResource(R.drawable.v3_image_outline);
        setClipToOutline(true);
        setScaleType(ScaleType.CENTER_CROP);
        return this;
    }

    public GallatorImageViewSkeleton loadImage(String url) {
        if (skeleton == null) {
            skeleton = SkeletonLayoutUtils.createSkeleton(this);
            ActivityResultHelper.attach(getContext(), skeleton);
        }
        // With an empty url nothing is requested, and the current image and skeleton state stay as
        // they are.
        if (!StringUtils.isEmpty(url) && skeleton != null) {
            skeleton.showSkeleton();
            SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The uri is compared so that a callback whose uri differs from the url
                        // captured here does not set this view's bitmap.
                        if (imageUri != null && imageUri.equals(url)) {
                            setImageBitmap(loadedImage);
                            skeleton.showOriginal();
                        } else {
                            // a different image arrived, request this url again
                            loadImage(url);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the skeleton is removed and the user thumbnail drawable is shown
                    // instead.
                    skeleton.showOriginal();
                    setImageResource(R.drawable.userthumb);
                }

            };
            Context context = getContext();
            ImageViewAware target = new ImageViewAware(this);
            ImageLoaderHelper.getImageLoader(context).displayImage(url, target, null, listener, null);
        }
        return this;
    }
}
