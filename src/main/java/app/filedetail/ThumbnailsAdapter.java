/*
 * Feeds a ViewPager one full-width, cropped ImageView per preview URL. Each page is created on
 * demand and removed when the pager discards it. A tap on any page opens the fullscreen gallery
 * with all previews, starting at the tapped one.
 */
package app.filedetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.image.ImageLoaderHelper;
import app.media.GalleryItem;
import app.media.ImageItem;

import cz.gallator.app.v3.gallery.FullscreenGalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the file's preview images; a tap opens them all in the fullscreen gallery at the tapped
 * image.
 */
public class ThumbnailsAdapter extends PagerAdapter {
    public final FileDetailFragment fragment;
    public final List<String> images;

    public ThumbnailsAdapter(FileDetailFragment fragment, List<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is loaded by URL through the shared image loader.
        ImageLoaderHelper.getImageLoader(container.getContext()).displayImage(images.get(position), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery list is built on each tap from all URLs in pager order, so the
                // tapped page's position indexes the same image in it.
                final ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
                for (String image : images) {
                    items.add(new ImageItem(image));
                }
                FullscreenGalleryActivity.launch(fragment.getActivity(), position, items);
            }
        });
        // The pager expects the page to be added to the container here; destroyItem removes it
        // again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
