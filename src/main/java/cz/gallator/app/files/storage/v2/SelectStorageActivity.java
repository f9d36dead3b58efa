/*
 * Shows a storage selector screen for a caller that opens it with start() and reads the answer
 * with getResultExtras(). OK returns the caller's own extras plus the chosen path under
 * "selectedPath"; Cancel returns RESULT_CANCELED with an empty Intent.
 */
package cz.gallator.app.files.storage.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.gallator.app.R;

public class SelectStorageActivity extends Activity {
    public SelectStorageView storageView;
    public Bundle extras;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activities launched from the selector's buttons report back to this Activity, so their
        // results are handed to the view to apply.
        storageView.onFolderPicked(requestCode, resultCode, data);
    }

    public static void start(Activity activity, Bundle extras) {
        if (activity == null) return;

        Intent intent = new Intent(activity, SelectStorageActivity.class);
        if (extras != null) { intent.putExtras(extras); }
        // Request code 36 must match the check in getResultExtras, or the result is ignored there.
        activity.startActivityForResult(intent, 36);
    }

    public static Bundle getResultExtras(int requestCode, int resultCode, Intent data) {
        if (requestCode != 36 || resultCode != RESULT_OK) { return null; }
        return data.getExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the OK result carries back whatever the caller passed to start().
        extras = getIntent().getExtras();

        setContentView(R.layout.activity_select_storage);
        storageView = (SelectStorageView)findViewById(R.id.storage_selector);

        findViewById(R.id.cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });

        findViewById(R.id.ok).setOnClickListener(v -> {
            // Has no effect unless the view's autoSavePathChanges was enabled.
            storageView.persistSelection();

            Intent data = new Intent();
            if (extras != null) { data.putExtras(extras); }
            data.putExtra("selectedPath", storageView.getActualDownloadPath());

            setResult(RESULT_OK, data);
            finish();
        });
    }
}
