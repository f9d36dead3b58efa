/*
 * Image target that holds its view weakly, so a pending image load does not keep the view alive.
 * setDrawable applies a drawable only on the main thread and only while the view still exists, and
 * starts the drawable when it is an animation.
 */
package app.target;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.imageutil.ImageLoaderLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewTarget implements ImageTarget {
	public Reference<View> viewRef;
	/**
	 * Set true at construction; nothing in this class clears it.
	 */
	public boolean active;
	
	public ViewTarget(View view) {
		if (view == null) {
			throw new IllegalArgumentException("view must not be null");
		}
		viewRef = new WeakReference<View>(view);
		active = true;
	}

	/**
	 * Returns true only when the drawable was set; off the main thread it logs a warning and
	 * returns false. The view is cast to ImageView, so other view types throw.
	 */
	public boolean setDrawable(Drawable drawable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewRef.get();
			if (view != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(drawable);
				if (drawable instanceof  AnimationDrawable) {
					((AnimationDrawable)drawable).start();
				}
				return true;
			}
		} else {
			ImageLoaderLog.println(Log.WARN, null, "Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}

	public int viewHashCode() {
		View view = viewRef.get();
		// Once the view is collected, falls back to this target's own hash, so the value can
		// change over the target's lifetime.
		return view == null ? super.hashCode() : view.hashCode();
	}
}
