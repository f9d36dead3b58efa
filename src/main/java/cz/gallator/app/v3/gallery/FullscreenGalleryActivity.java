/*
 * Fullscreen pager over a list of image and video items passed in the launching intent. launch
 * packs the start position and the item list as extras, and onCreate and onNewIntent hand the
 * intent to loadImages. loadImages installs a fresh GalleryPagerAdapter and jumps to the position.
 * While alive, the activity registers application-wide lifecycle callbacks and finishes itself as
 * soon as another activity is created or resumed; onDestroy removes them. The adapter builds each
 * page on demand: images load through the image loader with a spinner listener, and videos start
 * playing and loop.
 */
package cz.gallator.app.v3.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.banner.ActionClickListener;

import app.filedetail.VideoLoopListener;

import app.media.GalleryItem;
import app.media.ImageItem;
import app.media.VideoItem;
import app.media.VideoPreparedListener;

import app.image.ImageLoaderHelper;

import app.log.Logger;

import app.zoom.ScalableImageView;
import app.zoom.ZoomImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import cz.gallator.app.R;

import java.util.ArrayList;
import java.util.List;

public class FullscreenGalleryActivity extends Activity {

    public static final int DEFAULT_VALUE = 0;

    public ViewPager pager;

    /**
     * Registered on the Application, so it sees every activity in the process, this one included;
     * the instanceof check keeps the gallery from closing on its own callbacks.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            finishIfNotGallery(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            finishIfNotGallery(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        // isFinishing and finish belong to the enclosing gallery, not to the activity passed in,
        // and the isFinishing check avoids a second finish call. Exceptions are logged instead of
        // thrown, so the callback for the other activity is not interrupted.
        public final void finishIfNotGallery(Activity activity) {
            try {
                if (!(activity instanceof FullscreenGalleryActivity) && !isFinishing()) {
                    finish();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * A null caller returns without starting anything. The extra keys "position" and "urls" must
     * match the ones loadImages reads.
     */
    public static void launch(Activity a, int position, ArrayList<GalleryItem> items) {
        if (a == null) {
            return;
        }

        Intent i = new Intent(a, FullscreenGalleryActivity.class);
        i.putExtra("position", position);
        i.putExtra("urls", items);
        a.startActivity(i);
    }

    public final void loadImages(Intent intent) {
        if (intent == null) {
            return;
        }

        // Missing urls give an empty adapter instead of a null list, since getCount calls size on
        // it.
        ArrayList<GalleryItem> urls = intent.getParcelableArrayListExtra("urls");
        // A new adapter replaces any previous one, so a second intent arriving through onNewIntent
        // rebuilds all pages; the position defaults to 0 when absent.
        pager.setAdapter(new GalleryPagerAdapter(urls == null ? new ArrayList<GalleryItem>() : urls));
        pager.setCurrentItem(intent.getIntExtra("position", 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_fullscreen_gallery);

        View closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new ActionClickListener(this));

        pager = (ViewPager) findViewById(R.id.pager);

        // The pager is found first because loadImages dereferences it.
        loadImages(getIntent());

        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is required because the Application outlives this activity and would
        // otherwise keep invoking the callbacks, which hold a reference to this activity.
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadImages(intent);
    }

    public class GalleryPagerAdapter extends PagerAdapter {

        public final List<GalleryItem> items;

        public GalleryPagerAdapter(List<GalleryItem> urls) {
            items = urls;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires both page layouts to have a RelativeLayout root; any other root
            // type throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GalleryItem item = items.get(position);

            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View           view;

            if (item instanceof ImageItem) {
                view = inflater.inflate(R.layout.v3_activity_fullscreen_gallery_image, container, false);

                final ImageItem imageItem = (ImageItem) item;

                ScalableImageView imageZoomView = (ZoomImageView) view.findViewById(R.id.image);
                imageZoomView.setDisplayType(ScalableImageView.DisplayType.FIT_WIDTH);

                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

                // The load runs asynchronously through the shared loader, with a
                // ProgressImageListener bound to this page's spinner; the item's text field serves
                // as the image URI.
                ImageLoader imageLoader = ImageLoaderHelper.getImageLoader(FullscreenGalleryActivity.this);
                imageLoader.displayImage(
                      imageItem.text,
                      new ImageViewAware(imageZoomView),
                      null,
                      new ProgressImageListener(this, progressBar),
                      null
                );

            } else if (item instanceof VideoItem) {
                view = inflater.inflate(R.layout.v3_activity_fullscreen_gallery_video, container, false);

                VideoItem videoItem = (VideoItem) item;

                VideoView  videoView = (VideoView) view.findViewById(R.id.video);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

                // The spinner is shown up front and handed to VideoPreparedListener, which
                // receives the prepared callback.
                progressBar.setVisibility(View.VISIBLE);

                videoView.setOnPreparedListener(new VideoPreparedListener(progressBar));
                videoView.setVideoURI(Uri.parse(videoItem.key));

                // VideoLoopListener receives the completion callback for the same VideoView.
                // Playback starts as soon as the page is built, even before the page is selected.
                videoView.setOnCompletionListener(new VideoLoopListener(videoView));
                videoView.start();
            } else {
                // Only ImageItem and VideoItem are supported; any other GalleryItem subtype makes
                // page creation fail.
                throw new IllegalStateException("Unknown item type");
            }

            container.addView(view);
            return view;
        }
    }
}
