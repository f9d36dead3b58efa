package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import cz.gallator.app.R;

import app.imageload.ImageLoadingListener;

/**
 * Builds one shared ImageLoader configuration on first use and hands back the process-wide
 * singleton on every call.
 */
public class ImageLoaderHelper {

    /**
     * Initializes the singleton instance of the universal image loader. Passing null as the context will return null.
     *
     * @param context the context used when initializing the ImageLoader instance.
     * @return the singleton ImageLoader instance
     */
    public static ImageLoader getImageLoader(final Context context) {
        if (context == null) {
            return null;
        }
        // The configuration field is null only until the first successful init, so later calls
        // skip straight to returning the singleton.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnFail(R.drawable.unknown_icon)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.MIN_PRIORITY)
                    .defaultDisplayImageOptions(options)
                    // The memory cache may take 20% of the maximum heap; the memoryCache set below
                    // overrides it, as the loader warns.
                    .memoryCacheSizePercentage(20)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    // SVG and AVIF files go through the custom decoder, and all other formats fall
                    // back to the base decoder.
                    .imageDecoder(new SvgAvifImageDecoder(false))
                    .diskCacheSize(128 * 1024 * 1024) // 128 Mb
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new WeakMemoryCache())
                    .build();
            // A second thread that passes the check above at the same time only gets a warning
            // from init, and the first configuration stays.
            ImageLoader.getInstance().init(config);
        }
        return ImageLoader.getInstance();
    }

    /**
     * Loads an image and then saves it into the image view. This is a short hand method for using the full
     * displayImage() method that only takes care of the most basic features. For a more complete set of options to use, use
     * one of the displayImage methods directly on the imageLoader instance that you would get by calling getImageLoader().
     *
     * @param context   the context used to initialize the image loader with.
     * @param url       the absolute url of the image to load.
     * @param view      the view to save the loaded image into.
     * @param listener the (optional) callback to execute when the image is loaded.
     */
    public static void displayImage(final Context context, String url, ImageView view, final ImageLoadingListener listener) {
        // Throws NullPointerException when context is null, because getImageLoader returns null in
        // that case.
        getImageLoader(context).displayImage(url,
                                        new ImageViewAware(view),
                                        null,
                                        listener,
                                        null);
    }
}
