/*
 * A proxy activity that opens the system content picker for any file type, with multiple selection
 * allowed. The picker's result code and data are passed back unchanged to the caller. The picker
 * runs under request code 29. If starting it throws, the proxy finishes with result 0.
 */
package cz.gallator.app.v3.upload;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Logger;

public class UploadGetContentProxyActivity extends AppCompatActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 29) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation so the picker is not opened a second time.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            startActivityForResult(intent, 29);
        } catch (Exception e) {
            Logger.logException(e);
            setResult(0);
            finish();
        }
    }
}
