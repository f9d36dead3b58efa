package app.helper;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.faltenreich.skeletonlayout.Skeleton;

import cz.gallator.app.R;

/**
 * Gives a loading skeleton the app's mask and shimmer colours.
 */
public class ActivityResultHelper {

    public static void attach(Context context, Skeleton skeleton) {
        skeleton.setMaskColor(ContextCompat.getColor(context, R.color.skeleton_mask));
        skeleton.setShimmerColor(ContextCompat.getColor(context, R.color.skeleton_shimmer));
    }
}
