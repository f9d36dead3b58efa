package app.filedetail;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The dialog with a file's parameters (archive contents or video and audio details).
 */
public class FileDetailDialog extends AppCompatDialog {

    public FileDetailDialog(Context context) {
        super(context);
    }
}
