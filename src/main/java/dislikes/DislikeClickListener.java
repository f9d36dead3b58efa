/*
 * Holds one LikeLayout and passes -1 to its vote method on every click; the like listener is the
 * same with +1.
 */
package dislikes;

import android.view.View;

import cz.gallator.app.v3.filedetail.LikeLayout;

/** The dislike button: a vote down. */
public class DislikeClickListener implements View.OnClickListener {
    public final LikeLayout layout;

    public DislikeClickListener(LikeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        layout.vote(-1);
    }
}
