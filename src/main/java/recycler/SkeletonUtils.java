package recycler;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import helpers.ActivityResultHelper;
import z2.b_2;
import z2.c_2;

public class SkeletonUtils {
    /**
     * Builds a skeleton placeholder over the list and attaches it to the context; the caller gets
     * it back to control it later.
     */
    public static b_2 applySkeleton(RecyclerView recyclerView, int itemLayout, int itemCount) {
        Context ctx = recyclerView.getContext();
        c_2 provider = c_2.v.a(recyclerView.getContext());
        b3.a_2 skeleton;
        skeleton = new b3.a_2(recyclerView, itemLayout, itemCount, provider);
        ActivityResultHelper.attach(ctx, skeleton);
        return skeleton;
    }

    /**
     * A null view is ignored; a null adapter hides the list; the adapter is set only when it
     * changed, to avoid an extra rebind.
     */
    public static void bindAdapterOrHide(RecyclerView.Adapter<?> adapter, RecyclerView view) {
        if (view == null) {
            return;
        }
        if (adapter == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (view.getAdapter() != adapter) {
                view.setAdapter(adapter);
            }
        }
    }
}
