/*
 * Backs a ViewPager with one page per image address. Each page is built on demand as a fitted
 * image view, and the address and view are handed to the shared image loader. The view itself is
 * the page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image address; each page is an image view that loads its image.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public final Context context;
    public final List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        // A null list becomes an empty one so getCount and get never meet null; a given list is
        // held by reference.
        this.images = images == null ? new ArrayList<String>() : images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is added and returned right after the loader call, without waiting for the
        // image.
        ImageLoaderHelper.getImageLoader(context).displayImage(images.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
