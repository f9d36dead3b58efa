/*
 * One tappable row that shows a folder's last path segment and its full path for a given Uri.
 */
package cz.gallator.app.files.storage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import e.f.a.c.b0.p;

import java.io.File;

public class PreferredStoragesActivityRow extends LinearLayout implements View.OnClickListener {

	public Uri uri;
	public TextView nameView;
	public TextView pathView;

	public PreferredStoragesActivityRow(Context context) {
		super(context);
	}

	public PreferredStoragesActivityRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferredStoragesActivityRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}



	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		nameView = (TextView) findViewById(R.id.folder_name);
		pathView = (TextView) findViewById(R.id.folder_path);
		setOnClickListener(this);
	}

	public void setup(Uri uri) {
		this.uri = uri;

		// The name comes from the last segment of the Uri path, e.g. "/storage/emulated/0/DCIM"
		// shows "DCIM" above the full path.
		File file = new File(uri.getPath());
		nameView.setText(file.getName());
		pathView.setText(uri.getPath());
	}

	@Override
	public void onClick(View v) {
		// The row must be inflated with an Activity context, as PreferredStoragesActivity does; a
		// tap passes the stored uri to p.b and finishes that activity.
		Activity context = (Activity) getContext();
		if (context == null) {
			return;
		}
		p.b(context, uri);
		context.finish();
	}
}
