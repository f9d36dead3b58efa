/*
 * ViewTarget for an ImageView; the getter returns the weakly held view, or null once it has been
 * collected.
 */
package app.target;

import android.view.View;
import android.widget.ImageView;

public class ImageViewTarget extends ViewTarget{

  public ImageViewTarget(ImageView imageView) {
    super(imageView);
  }

  public View getImageView() {
    return (ImageView)viewRef.get();
  }
}
