/*
 * Renders one comment row in a list. onFinishInflate caches the avatar, rating, author name, date
 * and body views, and bind later fills them from a CommentItem, so bind only works once inflation
 * has finished.
 */
package cz.gallator.app.files.comments;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.files.likebox.LikeboxIndicator;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;

import f.b.a.d0.DateFormatter;
import f.b.a.d0.n.ListRow;
import f.b.a.d0.o.a.HtmlImageGetter;
import f.b.a.y.c.c0.CommentItem;

public class CommentRow extends ListRow<CommentItem> {

    public GallatorImageViewSkeleton icon;
    public LikeboxIndicator v2RatingIndicator;
    public TextView userName;
    public TextView date;
    public TextView text;

    public CommentRow(Context context) {
        super(context);
    }

    public CommentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These are looked up once here, so bind can reuse the references for every item shown in
        // this row without searching the view tree again.
        icon = (GallatorImageViewSkeleton) findViewById(R.id.icon);
        v2RatingIndicator = (LikeboxIndicator) findViewById(R.id.rating);
        userName = (TextView) findViewById(R.id.skip_to_login);
        date = (TextView) findViewById(R.id.date);
        text = (TextView) findViewById(R.id.text);
    }

    @Override
    public void bind(Activity activity, CommentItem item) {
        CommentItem.Author author = item.author;
        icon.setImageFromUrl(author.avatarUrl);
        v2RatingIndicator.setLikeCount(item.rating);
        userName.setText(author.name);
        this.date.setText(DateFormatter.format(getContext(), item.date));
        // The body is parsed as HTML. The HtmlImageGetter, built with this TextView and the
        // activity, supplies drawables for img tags, and no custom tag handler is passed.
        this.text.setText(
            Html.fromHtml(item.text, new HtmlImageGetter(text, activity), null)
        );
        // Anchors in the parsed HTML only respond to taps with this movement method set; without
        // it the links render but cannot be clicked.
        this.text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
