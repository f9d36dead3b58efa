/*
 * Downloads an APK from the "apkUrl" extra with DownloadManager and starts the system installer
 * for it. onCreate asks for permission; on a grant, through either the PermissionHelper callback
 * or onRequestPermissionsResult, a DownloadReceiver is registered and startDownload enqueues the
 * file, fills the receiver's fields and starts a progress timer. When the receiver sees the
 * download finish, it calls installDownloadedPatch, which launches the installer and clears the
 * cache. If the activity is paused after the installer starts and later resumes, the install is
 * treated as failed and the fatal dialog is shown. Back presses are ignored.
 */
package cz.gallator.app.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import cz.gallator.app.R;

import files.FileNameUtils;

import app.log.Logger;

import permissions.PermissionHelper;

import app.storage.StorageUtils;

import update.DownloadProgressTask;
import update.UpdateActivityDialogListener;

import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;

import java.io.File;
import java.util.Timer;

public class UpdateActivity extends ComponentActivity implements DownloadReceiver.DownloadListener {
    public static final int DEFAULT_CODE = 0;

    public String apkUrl;
    public ProgressBar progressBar;
    public TextView descriptionView;

    /**
     * Set only after the installer activity has been started.
     */
    public boolean installStarted = false;
    /**
     * Set by onPause once the installer has started; onResume reads it to detect a return to this
     * screen.
     */
    public boolean pausedDuringInstall = false;
    /**
     * Local URI of the finished download; showFailure prefers it over apkUrl for the file name.
     */
    public String downloadedPath;

    /**
     * Null until permission is granted; startDownload writes the download state into it, and
     * onDestroy unregisters it.
     */
    public DownloadReceiver downloadReceiver;

    @Override
    public void onBackPressed() {
        // Do not allow back... This will corrupt the app and will cause errors
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
        progressBar = findViewById(R.id.progress);
        descriptionView = findViewById(R.id.description);

        Intent intent = getIntent();
        if (intent == null) {
            Logger.warn("GallatorAPP", "No intent");
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.warn("GallatorAPP", "No extras");
            finish();
            return;
        }

        apkUrl = bundle.getString("apkUrl");

        PermissionHelper.of(this)
                .request(this, new PermissionHelper.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        // Registered before startDownload because startDownload writes into this
                        // receiver.
                        registerReceiver(downloadReceiver = new DownloadReceiver(UpdateActivity.this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        startDownload();
                    }

                    @Override
                    public void onDenied() {
                        DialogUtils.showMessageRes(UpdateActivity.this, R.string.permissions_not_granted, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (installStarted)
            pausedDuringInstall = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: installer starts, onPause sets the flag, and the user comes back to this
        // screen, so the fatal dialog appears.
        if (installStarted && pausedDuringInstall) {
            Logger.warn("GallatorAPP", "unknown error occured while patching application...");
            showFailure(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered only if it was registered, since it stays null when permission was never
        // granted.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; an empty result counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerReceiver(downloadReceiver = new DownloadReceiver(this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            startDownload();
        } else {
            showFailure(true);
        }
    }

    /**
     * Shows the fatal error dialog, or finishes and exits the application.
     */
    public final void showFailure(boolean fatalError) {
        // The fatal dialog names the APK, taken from the downloaded path or else the remote URL;
        // the non-fatal branch closes the screen and exits to home.
        if (fatalError) {
            String apkName = "";
            String url = downloadedPath;

            if (url == null)
                url = apkUrl;

            if (url != null)
                apkName = FileNameUtils.getFileName(url);

            DialogUtils.showDialog(this, getString(R.string.update_install_fatal_error) + apkName, R.string.download_from_web,
                    new UpdateActivityDialogListener(this, 2), android.R.string.ok, new UpdateActivityDialogListener(this, 3));
        } else {
            finish();
            FileSizeFormatter.exitToHome(this);
        }
    }

    public final void startDownload() {
        String url = apkUrl;
        // A missing URL ends with the non-fatal path, which exits without a dialog.
        if (url == null) {
            Logger.warn("GallatorAPP", "tryDownloadUpdate - apkRemoteURL == null");
            showFailure(false);
            return;
        }

        DownloadReceiver receiver = downloadReceiver;
        long downloadId;
        if (url == null) {
            downloadId = -556;
        } else {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription(getString(R.string.downloading_update));
                request.setTitle(getString(R.string.app_name));

                // Falls back to "gallator-update.apk" when no file name can be taken from the URL.
                String destFileName = FileNameUtils.getFileName(url);
                if (destFileName == null) {
                    destFileName = "gallator-update.apk";
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destFileName);

                receiver.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The returned id is stored on the receiver so onReceive can match the completion
                // broadcast.
                receiver.downloadId = receiver.downloadManager.enqueue(request);
                receiver.query = new DownloadManager.Query().setFilterById(receiver.downloadId);

                // The timer is created only once per receiver, polling every 1000 ms from the
                // start.
                if (receiver.timer == null) {
                    receiver.timer = new Timer();
                    receiver.timer.schedule(new DownloadProgressTask(receiver), 0, 1000);
                }

                DownloadReceiver.DownloadListener listener = receiver.listener;
                if (listener != null) {
                    UpdateActivity activity = (UpdateActivity) listener;
                    String progress = activity.getString(R.string.downloading_update);
                    TextView view = activity.descriptionView;
                    if (view != null) {
                        // Shows the "downloading update" text in the description view.
                        view.setVisibility(progress != null ? View.VISIBLE : View.GONE);

                        if (progress != null)
                            activity.descriptionView.setText(progress);
                    }
                }

                downloadId = receiver.downloadId;
            } catch (Exception e) {
                e.printStackTrace();
                downloadId = -557;
            }
        }

        // A negative id means no download was queued: -557 comes from an exception in the block
        // above and shows the fatal dialog, and any other negative value shows the yes/no dialog
        // instead.
        if (downloadId < 0) {
            Logger.warn("GallatorAPP", "an error occured while downloading APK update - " + downloadId);
            if (downloadId == -557) {
                showFailure(true);
            } else {
                DialogUtils.showYesNoRes(this, R.string.patch_error_unknown, new UpdateActivityDialogListener(this, 0), new UpdateActivityDialogListener(this, 1));
            }
        }
    }

    public void installDownloadedPatch(String filePath) {
        Logger.info("GallatorAPP", "Downloaded patch... trying installation of file: " + filePath);

        try {
            this.downloadedPath = filePath;

            Uri fileUri;
            Intent install;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = Uri.parse(filePath);
                fileUri = StorageUtils.toShareableUri(this, fileUri);

                install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(fileUri);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.parse(filePath);

                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(install);

            // Set only after startActivity succeeds, so a pause caused by the installer counts
            // toward the failure check in onResume.
            installStarted = true;

            // Clear the application cache
            Context applicationContext = getApplicationContext();
            // Has its own try so that a cache-clearing error does not trigger the fatal dialog
            // after the installer has launched.
            try {
                File cacheDir = applicationContext.getCacheDir();
                if (cacheDir != null && cacheDir.isDirectory()) {
                    FileSizeFormatter.deleteRecursively(cacheDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any error while preparing or starting the install intent shows the fatal dialog.
            e.printStackTrace();
            showFailure(true);
        }
    }
}
