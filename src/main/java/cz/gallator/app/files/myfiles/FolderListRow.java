/*
 * A list row view that shows one FavoritesHolder: its name, a label when it is password protected,
 * and optional info text. The child views are looked up only in onFinishInflate, so setting
 * listeners or calling bind before inflation finishes would hit null fields. Click and long-click
 * listeners go on the content child, not on the row itself.
 */
package cz.gallator.app.files.myfiles;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cz.gallator.app.R;

import core.common.app.ui.list.BaseListRow;
import core.common.app.ui.adapter.listeners.ItemClickable;
import core.common.app.files.folders.FavoritesHolder;

public class FolderListRow extends BaseListRow<FavoritesHolder> implements ItemClickable {

    public View content;
    public TextView title;
    public TextView passProtectedLabel;
    public TextView info;

    public FolderListRow(Context context) {
        super(context);
    }

    public FolderListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        // Long names are cut with an ellipsis at the end instead of wrapping.
        title.setEllipsize(TextUtils.TruncateAt.END);
        passProtectedLabel = (TextView) findViewById(R.id.pass_protected_file);
        info = (TextView) findViewById(R.id.info);
    }

    @Override
    public void setOnItemClickListener(View.OnClickListener listener) {
        content.setOnClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        content.setOnLongClickListener(listener);
    }

    @Override
    public void bind(Activity activity, FavoritesHolder data) {
        title.setText(data.name);
        // GONE rather than INVISIBLE, so unprotected rows reserve no space for the label.
        passProtectedLabel.setVisibility(data.passwordProtected ? VISIBLE : GONE);
        // An infoResId of -1 means there is no info resource. In that case, or with a null
        // activity, the text is cleared to null so a reused row does not keep an earlier entry's
        // info.
        info.setText(activity != null && data.infoResId != -1 ? activity.getString(data.infoResId) : null);
    }
}
