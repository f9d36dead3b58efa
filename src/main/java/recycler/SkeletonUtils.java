/*
 * Helpers for a RecyclerView: one places a loading skeleton over it, and the other shows or hides
 * it depending on whether an adapter is given.
 */
package recycler;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.helper.ActivityResultHelper;
import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;

public class SkeletonUtils {
    public static Skeleton applySkeleton(RecyclerView recyclerView, int itemLayout, int itemCount) {
        Context ctx = recyclerView.getContext();
        // Built with the library's default config for this context.
        Skeleton skeleton = SkeletonLayoutUtils.applySkeleton(recyclerView, itemLayout, itemCount);
        // The skeleton is passed to ActivityResultHelper.attach with the view's context before
        // being returned.
        ActivityResultHelper.attach(ctx, skeleton);
        return skeleton;
    }

    public static void bindAdapterOrHide(RecyclerView.Adapter<?> adapter, RecyclerView view) {
        if (view == null) {
            return;
        }
        // A null view is ignored entirely; a null adapter hides the list, and otherwise the list
        // is shown.
        if (adapter == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Skips setAdapter when the same adapter is already set, since setting it again makes
            // RecyclerView drop and rebind all its item views.
            if (view.getAdapter() != adapter) {
                view.setAdapter(adapter);
            }
        }
    }
}
