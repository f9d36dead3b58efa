package cz.gallator.app.v3.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import java.io.File;

/**
 * Row representing one path to sd card with some details.
 * Makes it possible to click on whole row and select this Uri.
 *
 */
public class PreferredStoragesActivityRow
        extends LinearLayout
        implements View.OnClickListener {

    public PreferredStoragesActivityRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setup Uri to show in this row.
     *
     * @param uri Path to recently used storage folder.
     */
    public void setup(Uri uri) {
        uri_ = uri;
        File file = new File(uri.getPath());
        folderNameView_.setText(file.getName());
        folderPathView_.setText(uri.getPath());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        folderNameView_ = (TextView) findViewById(R.id.folder_name);
        folderPathView_ = (TextView) findViewById(R.id.folder_path);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The row is assumed to be inflated with an activity context; the picked Uri is returned
        // as the result and the picker closes.
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().setData(uri_));
        activity.finish();
    }

    /** Name of folder for path to sd card. */
    public TextView folderNameView_;

    /** Path to folder on sd card. */
    public TextView folderPathView_;

    /** Represented path. */
    public Uri uri_;
}
