/*
 * Opens a screen for the parameters of one FileEntry, passed as the Serializable "file" extra, and
 * starts loading them. start builds the intent, and onCreate reads it back. onCreate closes the
 * screen when the entry is missing or password protected. Otherwise it hands the entry to a
 * FileParamsLoader, shows the progress bar the loader keeps, and asks the file params service to
 * load the parameters through a FileParamsCallback that wraps that same loader.
 */
package cz.gallator.app.files.detail.params;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;

import e.f.a.c.b0.p;

import core.common.app.files.FileEntry;
import core.common.app.files.detail.params.FileParamsCallback;
import core.common.app.files.detail.params.FileParamsLoader;
import core.common.app.data.remote.ApiClient;

public class FileParamsPopupActivity extends ActivityWithBackButton {

    public static void start(Activity activity, FileEntry detail) {
        // A null activity or entry does nothing instead of opening the screen.
        if (activity == null || detail == null) return;
        Intent intent = new Intent(activity, FileParamsPopupActivity.class);
        // The "file" key must match the one read in onCreate.
        intent.putExtra("file", detail);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail_fileparams);
        Intent intent = getIntent();
        if (intent == null) {
            p.c("GallatorAPP", "No intent received");
            finish();
            return;
        }
        FileEntry detailItem = (FileEntry) intent.getSerializableExtra("file");
        // Password-protected entries stop here, so they never reach the loader.
        if (detailItem == null || detailItem.passwordProtected) {
            p.c("GallatorAPP", "No detail item set or item is password protected archive");
            finish();
            return;
        }

        FileParamsLoader loader = new FileParamsLoader(this, detailItem);
        // The request goes out only when the loader exposes both a file and an activity; otherwise
        // the screen stays open with no progress shown.
        if (loader.file != null) {
            AppCompatActivity activity = loader.activity;
            if (activity != null) {
                // Show progress while the file parameters are being loaded
                loader.progressBar = (ProgressBar) activity.findViewById(R.id.progress);
                loader.progressBar.setVisibility(View.VISIBLE);
                ApiClient.get(loader.activity).fileParamsService.loadParams(loader.file, new FileParamsCallback(loader));
            }
        }
    }
}
