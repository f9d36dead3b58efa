/*
 * Hosts a SelectStorageView with OK and cancel buttons and returns the chosen download path to its
 * caller. selectAndFinish makes the view save the path, copies any extras from the launching
 * intent into the result, adds the path under "selectedPath" and finishes with RESULT_OK. On
 * Android Q, onCreate calls it straight away. getResultExtras lets a caller read that result back,
 * but only for request 36 with RESULT_OK; otherwise it returns null.
 */
package cz.gallator.app.v3.storage.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.gallator.app.R;

import app.session.AppConfig;

import app.storage3.ButtonClickListener;

/**
 * Just a wrapper for {@link SelectStorageView} to be launched with {@link Intent}.
 *
 */
public class SelectStorageActivity extends Activity {

    public static Bundle getResultExtras(final int requestId, int resultCode, Intent data) {
        if (requestId != 36 ||
                resultCode != RESULT_OK) {
            return null;
        }

        Bundle result = data.getExtras();
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // These extras are kept so selectAndFinish can hand them back unchanged in the result.
        extras = intent.getExtras();

        setContentView(R.layout.activity_select_storage);
        storageSelector = (SelectStorageView) findViewById(R.id.storage_selector);

        findViewById(R.id.cancel).setOnClickListener(new ButtonClickListener(this, BUTTON_CANCEL));
        findViewById(R.id.ok).setOnClickListener(new ButtonClickListener(this, BUTTON_OK));

        if (AppConfig.isAndroidQ()) {
            selectAndFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the selector, which acts only on the request codes it
        // recognises.
        storageSelector.handleActivityResult(requestCode, resultCode, data);
    }

    public final void selectAndFinish() {
        // The path is saved before it is read, so the preferences and the returned path agree.
        storageSelector.saveDownloadPath();

        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        data.putExtra("selectedPath", storageSelector.getActualDownloadPath());
        setResult(RESULT_OK, data);
        finish();
    }

    public SelectStorageView storageSelector;
    public Bundle extras;

    public static final int NO_REQUEST = 0;
    private static final int BUTTON_CANCEL = 0;
    private static final int BUTTON_OK = 1;
}
