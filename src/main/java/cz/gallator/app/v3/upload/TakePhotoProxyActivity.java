/*
 * A proxy activity that launches the system camera and saves the returned bitmap as a JPEG in the
 * app's downloads directory. The file is then exposed through a FileProvider content URI. onCreate
 * starts the capture with request code 330, but only on a fresh start. For that code,
 * onActivityResult either forwards the URI into the homepage upload flow or returns it to the
 * caller, then finishes. Any failure along the way is logged and reported as RESULT_NONE.
 */
package cz.gallator.app.v3.upload;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.FileProvider;

import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.intents.IntentAction;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.session.AppConfig;

import app.log.Logger;

public class TakePhotoProxyActivity extends FragmentActivity {
    public static final int RESULT_NONE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the activity stays open.
        if (requestCode != 330) {
            return;
        }
        try {
            Intent intent;
            Uri uri;
            // The pattern gives file names of the form pictureYYYYMMDD_HHMMSS.jpg, unique only to
            // the second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File outFile = new File(AppConfig.getDownloadsDirectoryFile(this), "picture" + timeStamp + ".jpg");
            // The camera's small bitmap comes back in the "data" extra. If data or its extras are
            // null, as after a cancelled capture, the exception lands in the outer catch.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            // A failed write is passed on to the outer catch, which then reports RESULT_NONE.
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            // The authority is the package name plus ".provider". getUriForFile throws if no
            // matching provider is declared.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", outFile);

            // When the launching intent asks for it, the photo goes straight to the homepage as a
            // one-item upload list, and the caller only gets RESULT_OK. Otherwise the caller
            // receives the URI as result data with the camera's own result code.
            if (this.getIntent().getBooleanExtra("forward_image_to_upload", false)) {
                this.setResult(RESULT_OK);
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri);
                HomepageActivityV3.start(this, IntentAction.UploadFiles, intent1 -> intent1.putParcelableArrayListExtra("upload_file_urls", uris));

            } else {
                intent = new Intent();
                intent.setData(uri);
                this.setResult(resultCode, intent);
            }
        } catch (Exception e) {
            Logger.logException(e);
            this.setResult(RESULT_NONE);
        }
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the camera was already launched, so skipping here avoids opening a second
        // capture.
        if (savedInstanceState != null) {
            return;
        }
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Flag 1 grants read permission on URIs carried by the intent.
        takePictureIntent.addFlags(1);

        try {
            this.startActivityForResult(takePictureIntent, 330);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
            this.setResult(RESULT_NONE);
            this.finish();
        }
    }

}
