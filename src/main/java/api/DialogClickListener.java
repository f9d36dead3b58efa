/*
 * One dialog button listener serves two unrelated dialogs, picked by the type field that each
 * constructor sets. Type 0 logs the user out after a failed download link request. Type 1 stores a
 * chosen folder name and opens the file chooser. The three Object fields hold that mode's
 * arguments in constructor order and are cast back in onClick, so each mode only works with the
 * argument types its constructor declares.
 */
package api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import api.callback.ErrorCallback;
import app.api.model.ApiException;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.filechooser.FileChooserBase;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any type other than 0 takes the folder branch; the second constructor sets 1, which
        // lands there.
        switch (this.type) {
            default:
                FileChooserBase fileChooserBase = (FileChooserBase) this.first;
                String str = (String) this.second;
                Intent intent = (Intent) this.third;
                // The folder name is kept on the chooser and also put into the intent under
                // DIRECTORY_NAME, so both sides use the same name.
                fileChooserBase.defaultFolderName = str;
                intent.putExtra("DIRECTORY_NAME", str);
                // Request code 239 is the value the chooser's activity result will carry back.
                fileChooserBase.startActivityForResult(intent, 239);
                return;
            case 0:
                FileService.DownloadResultCallback downloadResultCallback =
                        (FileService.DownloadResultCallback) this.first;
                ErrorCallback errorCallback = (ErrorCallback) this.second;
                ApiException apiException = (ApiException) this.third;
                final Context context = downloadResultCallback.service.getContext();
                // Without a Context the click does nothing: there is no logout, and no error
                // reaches the error callback.
                if (context != null) {
                    LoginSessionManager sessionManager = LoginSessionManager.getSessionManager(context);
                    // The logout listener wraps the original error callback and exception;
                    // LoginRetryCallback reports that exception once logout completes, whether or
                    // not it succeeded.
                    sessionManager.logout(context,
                            new FileService.DownloadResultCallback.LoginRetryCallback(
                                    downloadResultCallback, errorCallback, apiException),
                            true);
                }
        }
    }

    public DialogClickListener(final FileService.DownloadResultCallback ownerObject, final ErrorCallback listenerObject, final ApiException errorObject) {
        this.type = 0;
        this.first = ownerObject;
        this.second = listenerObject;
        this.third = errorObject;
    }

    public DialogClickListener(final FileChooserBase chooserObject, final String folderNameObject, final Intent intentObject) {
        this.type = 1;
        this.first = chooserObject;
        this.second = folderNameObject;
        this.third = intentObject;
    }
}
