/*
 * A full-screen, swipeable viewer for a list of string entries passed in the intent. start packs
 * the list and a starting index. showScreen wraps a single string in a one-item list at index 0.
 * onCreate unpacks both into an ImageSliderAdapter on the ViewPager and moves to the index. The
 * activity is its own click listener, so the close button finishes it.
 */
package cz.gallator.app.files.imageslider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import cz.gallator.app.R;

import core.common.app.files.slider.ImageSliderAdapter;

import java.util.ArrayList;

public class FullScreenImageSlider extends Activity implements View.OnClickListener {
    public ViewPager pager;
    public ImageSliderAdapter adapter;

    public static void showScreen(Activity activity, final String screen) {
        // Double-brace initialization creates an anonymous ArrayList subclass that holds only this
        // one entry.
        start(activity, 0, new ArrayList<String>() {{
            add(screen);
        }});
    }

    public static void start(Activity activity, int position, ArrayList<String> screens) {
        Intent intent = new Intent(activity, FullScreenImageSlider.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("screens", screens);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_slider);
        pager = (ViewPager) findViewById(R.id.fullscreen_image_slider_pager);
        ImageButton closeButton = (ImageButton) findViewById(R.id.fullscreen_image_slider_close_button);

        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing position falls back to the first page.
        int position = intent.getIntExtra("position", 0);
        ArrayList<String> screens = intent.getStringArrayListExtra("screens");
        adapter = new ImageSliderAdapter(this, screens);
        pager.setAdapter(adapter);
        // This is called after setAdapter because the pager needs its pages before it can move to
        // the index.
        pager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
