/*
 * Html calls getDrawable for each img tag while parsing and keeps the returned drawable in the
 * text. The getter returns it at once and fills it in later from the image loader's callback, then
 * sets the text again so the view lays out with the image's size.
 */
package html;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.image.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Inline images of HTML text: an empty place at first, the loaded image once it arrives. */
public class HtmlImageGetter implements Html.ImageGetter {
    public final TextView textView;
    public final Activity activity;

    public HtmlImageGetter(TextView textView, Activity activity) {
        this.textView = textView;
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Starts at level 0 with no drawable for that level and zero bounds, so it takes no space
        // until the image loads.
        final LevelListDrawable drawable = new LevelListDrawable();
        ImageLoader loader = ImageLoaderHelper.getImageLoader(activity);
        if (loader != null) {
            // Without a loader the empty drawable stays as it is.
            loader.loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // A failed or empty load leaves the placeholder empty.
                    if (bitmap == null) return;
                    drawable.addLevel(1, 1, new BitmapDrawable(activity.getResources(), bitmap));
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.setLevel(1);
                    // Setting the same text again makes the TextView measure it anew; without it
                    // the new bounds would not show.
                    textView.setText(textView.getText());
                }
            });
        }
        return drawable;
    }
}
