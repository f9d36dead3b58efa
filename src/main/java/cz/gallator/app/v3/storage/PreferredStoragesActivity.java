package cz.gallator.app.v3.storage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;

import app.log.Logger;

import java.util.ArrayList;

/**
 * Activity to show paths to preferred downloads folders for user to select one.
 *
 */
public class PreferredStoragesActivity extends ActivityWithBackButton {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferred_storages);

        Intent intent = getIntent();
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(STORAGE_PATHS);
        // A null or empty list leaves nothing to choose from, so the screen closes at once.
        if (uris == null || uris.size() < 1) {
            Logger.warn("DriveClient", "No paths specified, finishing...");
            finish();
            return;
        }
        LinearLayout container = findViewById(R.id.preferred_storages_container);
        if (container != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Iterate backwards to show recently used paths at the top of the list.
            for (int i = uris.size() - 1; i >= 0; --i) {
                Uri uri = uris.get(i);
                // Null entries are skipped rather than shown as empty rows.
                if (uri == null) {
                    continue;
                }
                PreferredStoragesActivityRow row = (PreferredStoragesActivityRow)
                        inflater.inflate(R.layout.activity_preferred_storages_row, null);
                row.setup(uri);
                container.addView(row);
            }
        }
    }

    /** Key to extract list of paths to SD card from Bundle. */
    public static final String STORAGE_PATHS = "paths";

    public static final int NO_PATHS = 0;
}
