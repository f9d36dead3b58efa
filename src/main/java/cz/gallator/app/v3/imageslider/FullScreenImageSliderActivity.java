/*
 * Shows a list of image strings full screen in a swipeable pager that opens at a chosen index. The
 * static launch method packs the index and list into intent extras named "position" and "screens",
 * and onCreate reads those same keys back to build the pager adapter and pick the starting page.
 */
package cz.gallator.app.v3.imageslider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import pager.ImagePagerAdapter;

import cz.gallator.app.R;

import listener.CloseButtonListener;

import java.util.ArrayList;
import java.util.List;

public class FullScreenImageSliderActivity extends Activity {

    public static final int defaultPosition = 0;

    /**
     * A null activity makes this return without starting anything. The list must really be an
     * ArrayList, or the cast throws ClassCastException.
     */
    public static void launch(final Activity activity, final int position, List<String> screens) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, FullScreenImageSliderActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("screens", (ArrayList<String>) screens);
        activity.startActivity(intent);
    }

    /**
     * Only adds the two-argument constructor, which layout inflation calls, so the pager can be
     * declared in XML.
     */
    public static class CustomViewPager extends androidx.viewpager.widget.ViewPager {

        public CustomViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_fullscreen_image_slider);

        View closeButton = findViewById(R.id.fullscreen_image_slider_close_button);
        closeButton.setOnClickListener(new CloseButtonListener(this));

        final Intent intent = getIntent();
        final androidx.viewpager.widget.ViewPager viewPager = (androidx.viewpager.widget.ViewPager) findViewById(R.id.fullscreen_image_slider_pager);
        // The adapter is set first so that the following setCurrentItem has pages to select from.
        viewPager.setAdapter(new ImagePagerAdapter(this, intent.getStringArrayListExtra("screens")));
        viewPager.setCurrentItem(intent.getIntExtra("position", defaultPosition)); // open provided position (or the first one)
    }

}
