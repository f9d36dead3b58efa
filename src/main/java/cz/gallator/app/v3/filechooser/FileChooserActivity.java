/*
 * Concrete file chooser screen that supplies its base class with the layout, the rule for moving
 * up a directory and the directory test. It also offers a static launcher that packs the chooser
 * options into an Intent and starts the screen for a result.
 */
package cz.gallator.app.v3.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import app.session.AppConfig;

import cz.gallator.app.R;

@Deprecated
public class FileChooserActivity extends FileChooserBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupLayout() {
        setContentView(R.layout.activity_file_chooser);
    }

    /**
     * Returns the directory one level up: the root path and a path without a parent come back
     * unchanged, and /sdcard/Download gives /sdcard; for a regular file, the recursion on its
     * parent climbs one more level.
     */
    public File getEnclosingDirectory(final File file) {
        final String root = new File("/").getPath();
        if (file.getPath().equals(root)) return file;
        final File parentFile = file.getParentFile();
        if (parentFile != null) {
            boolean isSelected = file.isFile();
            File enclosing = parentFile;
            if (isSelected) {
                enclosing = getEnclosingDirectory(enclosing);
            }
            return enclosing;
        } else {
            return file;
        }
    }

    public static void startFileChooser(Activity caller,
                                        Uri startPath,
                                        int mode,
                                        boolean allowMultiple,
                                        boolean allowDirCreate,
                                        boolean allowFileOpenOnClick,
                                        int requestCode) {

        // Does nothing without a caller; FileChooserBase.onCreate reads the extras written below
        // back under the same keys.
        if (caller == null) {
            return;
        }

        Intent intent = new Intent(caller, FileChooserActivity.class);
        // With no start path, the chooser opens in the configured downloads directory, passed as a
        // file URI.
        if (startPath == null) {
            intent.putExtra(KEY_START_PATH, Uri.fromFile(AppConfig.getDownloadsDirectoryFile(caller)));
        } else {
            intent.putExtra(KEY_START_PATH, startPath);
        }

        intent.putExtra(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        intent.putExtra(KEY_ALLOW_MULTIPLE, allowMultiple);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_ALLOW_FILE_OPEN_ON_CLICK, allowFileOpenOnClick);

        caller.startActivityForResult(intent, requestCode);
    }

    public boolean isDirectoryFile(File file) {
        // Null-safe, and also false for paths that do not exist, so such entries are shown with
        // file icons and file rows.
        return file != null && file.isDirectory();
    }
}
