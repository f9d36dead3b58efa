/*
 * Holds one LikeLayout and passes +1 to its vote method on every click; the dislike listener sends
 * -1 instead.
 */
package likes;

import android.view.View;

import cz.gallator.app.v3.filedetail.LikeLayout;

/** The like button: a vote up. */
public class LikeClickListener implements View.OnClickListener {
    public final LikeLayout layout;

    public LikeClickListener(LikeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        layout.vote(1);
    }
}
