package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoaderEngine;

import cz.gallator.app.R;

import common.CacheFileNamer;
import common.DefaultFileNamer;

import app.imageutil.ImageLoaderLog;
import app.target.ImageViewTarget;

import decode.BaseDecoder;
import diskcache.DiskStore;
import download.ImageFetcher;
import listener.ImageLoadListener;
import lrucache.LruDiskStore;
import memcache.SimpleMemoryStore;
import memcache.SizedMemoryStore;
import naming.FileNamer;
import plaincache.PlainDiskStore;
import storage.CacheDirs;

import java.io.File;
import java.io.IOException;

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
        if (ImageLoader.getInstance().a == null) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.h = true;
            optionsBuilder.i = true;
            // Display options set the flags h and i, set j to 3, and use the unknown icon as image
            // c.
            optionsBuilder.j = 3;
            optionsBuilder.c = R.drawable.unknown_icon;
            DisplayImageOptions options = optionsBuilder.build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            if (builder.b != null || builder.c != null) {
                ImageLoaderLog.log(Log.WARN, null,
                        "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            // Field f is passed as the second argument when the default executors are created
            // below, and g is passed as the third.
            builder.f = 1;
            builder.o = options;
            if (builder.j != null) {
                ImageLoaderLog.log(Log.WARN, null, "memoryCache() and memoryCacheSize() calls overlap each other");
            }
            // The memory cache may take 20% of the maximum heap
            builder.h = (int) (20 / 100.0F * Runtime.getRuntime().maxMemory());
            // Setting a file namer here means the DefaultFileNamer fallback below never runs.
            CacheFileNamer fileNamer = new CacheFileNamer(8);
            if (builder.k != null) {
                ImageLoaderLog.log(Log.WARN, null, "diskCache() and diskCacheFileNameGenerator() calls overlap each other");
            }
            builder.l = fileNamer;
            // SVG and AVIF files go through the custom decoder, and all other formats fall back to
            // the base decoder.
            builder.n = new SvgAvifImageDecoder(false);
            if (builder.k != null) {
                ImageLoaderLog.log(Log.WARN, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            builder.i = 128 * 1024 * 1024; // 128 Mb
            if (builder.b != null || builder.c != null) {
                ImageLoaderLog.log(Log.WARN, null,
                        "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            builder.g = 2;
            SimpleMemoryStore memoryStore = new SimpleMemoryStore();
            if (builder.h != 0) {
                ImageLoaderLog.log(Log.WARN, null, "memoryCache() and memoryCacheSize() calls overlap each other");
            }
            // Because j is set here, the "if (builder.j == null)" block below is skipped, so the
            // 20% heap size in h feeds no store in this path.
            builder.j = memoryStore;
            ImageLoader imageLoader = ImageLoader.getInstance();

            // Fill in defaults for everything that was not configured above
            if (builder.b == null) {
                builder.b = DefaultConfigurationFactory.a(3, builder.f, builder.g);
            } else {
                builder.d = true;
            }
            if (builder.c == null) {
                builder.c = DefaultConfigurationFactory.a(3, builder.f, builder.g);
            } else {
                builder.e = true;
            }
            if (builder.k == null) {
                if (builder.l == null) {
                    builder.l = new DefaultFileNamer(8);
                }
                Context builderContext = builder.a;
                FileNamer nameGenerator = builder.l;
                long diskCacheSize = builder.i;
                File cacheDir = CacheDirs.getCacheDir(builderContext, false);
                File imagesDir = new File(cacheDir, "uil-images");
                // If the subfolder cannot be created, images go into the cache directory itself.
                if (!imagesDir.exists() && !imagesDir.mkdir()) {
                    imagesDir = cacheDir;
                }
                DiskStore diskCache = null;
                // A size of 0 or less skips the LRU store entirely. An IOException while opening
                // it also leaves diskCache null, and both cases fall back to PlainDiskStore.
                if (diskCacheSize > 0L) {
                    File individualDir = CacheDirs.getCacheDir(builderContext, true);
                    File lruDir = new File(individualDir, "uil-images");
                    if (!lruDir.exists() && !lruDir.mkdir()) {
                        lruDir = individualDir;
                    }
                    try {
                        diskCache = new LruDiskStore(lruDir, imagesDir, nameGenerator, diskCacheSize, 0);
                    } catch (IOException e) {
                        ImageLoaderLog.error(e);
                    }
                }
                if (diskCache == null) {
                    diskCache = new PlainDiskStore(CacheDirs.getCacheDir(builderContext, true), imagesDir, nameGenerator);
                }
                builder.k = diskCache;
            }
            if (builder.j == null) {
                Context builderContext = builder.a;
                int memoryCacheSize = builder.h;
                if (memoryCacheSize == 0) {
                    ActivityManager activityManager = (ActivityManager) builderContext.getSystemService(Context.ACTIVITY_SERVICE);
                    int memoryClass = activityManager.getMemoryClass();
                    // 0x100000 marks an application running with a large heap
                    boolean largeHeap = (builderContext.getApplicationInfo().flags & 0x100000) != 0;
                    // One eighth of the per-app memory class, in bytes. For example, a class of
                    // 192 MB gives 24 MB.
                    memoryCacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1024 * 1024 / 8;
                }
                builder.j = new SizedMemoryStore(memoryCacheSize);
            }
            if (builder.m == null) {
                builder.m = new ImageFetcher(builder.a);
            }
            if (builder.n == null) {
                builder.n = new BaseDecoder(false);
            }
            if (builder.o == null) {
                builder.o = new DisplayImageOptions.Builder().build();
            }
            ImageLoaderConfiguration config = new ImageLoaderConfiguration(builder, null);
            // Two threads can both pass the unsynchronized null check above, so the check is
            // repeated under the lock. Only the first thread installs its configuration, and the
            // loser's configuration is dropped with a warning.
            synchronized (imageLoader) {
                if (imageLoader.a == null) {
                    ImageLoaderLog.debug("Initialize ImageLoader with configuration");
                    imageLoader.b = new ImageLoaderEngine(config);
                    imageLoader.a = config;
                } else {
                    ImageLoaderLog.log(Log.WARN, null,
                            "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
                }
            }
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
    public static void displayImage(final Context context, String url, ImageView view, final ImageLoadListener listener) {
        // Throws NullPointerException when context is null, because getImageLoader returns null in
        // that case.
        getImageLoader(context).displayImage(url,
                                        new ImageViewTarget(view),
                                        null,
                                        listener,
                                        null);
    }
}
