package cz.gallator.app.utils.views.skeleton;

import helpers.ActivityResultHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.image.ImageLoaderHelper;
import app.imageloader.LoadException;
import app.target.ImageViewTarget;

import cz.gallator.app.R;

import skeletonfactory.SkeletonHelper;

import app.log.Logger;

import imageloading.ImageLoadingListener;

import text.StringUtils;

import skeletons.Skeleton;
import skeletons.SkeletonProvider;

public class GallatorImageViewSkeleton extends AppCompatImageView {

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
            skeleton = SkeletonHelper.createSkeleton(this, SkeletonProvider.Companion.defaultConfig(getContext()));
            ActivityResultHelper.applyStyle(getContext(), skeleton);
        }
        if (!StringUtils.isEmpty(url) && skeleton != null) {
            skeleton.showSkeleton();
            ImageLoadingListener listener = new ImageLoadingListener(8) {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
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
                public void onLoadingFailed(String imageUri, View view, LoadException failReason) {
                    skeleton.showOriginal();
                    setImageResource(R.drawable.userthumb);
                }

            };
            Context context = getContext();
            ImageViewTarget target = new ImageViewTarget(this);
            ImageLoaderHelper.getImageLoader(context).displayImage(url, target, null, listener, null);
        }
        return this;
    }
}
