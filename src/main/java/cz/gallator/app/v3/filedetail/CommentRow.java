/*
 * List row that shows one comment. onFinishInflate finds the avatar, login, date and text views.
 * bind casts the item to Comment and passes it to bindComment, which fills those views from the
 * comment and its author.
 */
package cz.gallator.app.v3.filedetail;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.skeleton.GallatorImageViewSkeleton;

import prefs.DownloadsPreferences;

import html.HtmlImageGetter;

import app.api.model.Comment;

import rows.ListRow;

public class CommentRow extends ListRow {

    public GallatorImageViewSkeleton icon;
    public TextView login;
    public TextView date;
    public TextView text;

    public CommentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        icon = (GallatorImageViewSkeleton) findViewById(R.id.icon);
        login = (TextView) findViewById(R.id.login);
        date = (TextView) findViewById(R.id.date);
        text = (TextView) findViewById(R.id.text);
    }

    @Override
    public void bind(Activity context, Object parent, Object item) {
        bindComment(context, (Comment) item);
    }

    public void bindComment(Activity activity, Comment comment) {
        Comment.Author user = comment.author;

        icon.loadImage(user.avatarUrl);

        login.setText(user.login);
        // The date is formatted against this view's context.
        date.setText(DownloadsPreferences.formatDate(getContext(), comment.dateCreated));
        // Comment text is rendered as HTML, with inline images fetched through a getter tied to
        // this text view and the activity; no tag handler is given.
        text.setText(Html.fromHtml(comment.message, new HtmlImageGetter(text, activity), null));
        // Link movement makes links in the rendered HTML respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
