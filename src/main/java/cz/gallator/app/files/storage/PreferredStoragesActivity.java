/*
 * Lists candidate storage folders passed in as Uris. Each Uri becomes a
 * PreferredStoragesActivityRow, and tapping a row hands its Uri to p.b and closes the screen.
 */
package cz.gallator.app.files.storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;

import e.f.a.c.b0.p;

import java.util.ArrayList;
import java.util.List;

public class PreferredStoragesActivity extends ActivityWithBackButton {

	public static void start(Activity ctx, ArrayList<Uri> alternatives) {
		// A null activity, a null list or an empty list starts nothing and returns silently.
		if (ctx == null || alternatives == null || alternatives.size() < 1) {
			return;
		}
		Intent intent = new Intent(ctx, PreferredStoragesActivity.class);
		// The "paths" key must match the one read back in onCreate.
		intent.putParcelableArrayListExtra("paths", alternatives);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preferred_storages);

		List<Uri> paths = getIntent().getParcelableArrayListExtra("paths");
		// Without paths the screen has nothing to show, so it finishes at once.
		if (paths == null || paths.size() < 1) {
			p.c("ExampleAPP", "No paths specified, finishing...");
			finish();
			return;
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.preferred_storages_container);
		if (container == null) {
			return;
		}

		LayoutInflater li = LayoutInflater.from(this);
		// Walking backwards puts the last Uri at the top: for [A, B, C] the rows appear as C, B,
		// A. Null entries are skipped.
		for (int i = paths.size() - 1; i >= 0; i--) {
			Uri path = paths.get(i);
			if (path == null) {
				continue;
			}
			PreferredStoragesActivityRow torsor =
					(PreferredStoragesActivityRow) li.inflate(R.layout.activity_preferred_storages_row, null);
			torsor.setup(path);
			container.addView(torsor);
		}
	}
}
