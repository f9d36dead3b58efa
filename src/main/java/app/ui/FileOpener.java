/*
 * Opens a file Uri in another app. openFile builds a VIEW intent typed from the shareable Uri's
 * extension, grants read access to each app that can handle it, and starts it for a result. When
 * no app can, it posts a dialog offering to search for an app or to pick one through
 * openFileChooser. Errors are logged and swallowed, so callers get neither a result nor an
 * exception.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.log.Logger;
import app.storage.StorageUtils;
import cz.gallator.app.R;
import update.UpdateDialogClickListener;

import java.io.File;
import java.util.List;

public class FileOpener {

    /**
     * Both launch paths use this one request code, so a result handler cannot tell them apart.
     */
    private static final int OPEN_CODE = 800;

    /**
     * Pokusi se nalistovat v Androidu vhodnou aplikaci k otevreni soubor
     *
     * @param activity Kontext
     * @param inputUri uri souboru
     * @param uriType  pokud MIME neni znam, do parametru se da jeho pripona
     */
    public static void openFile(final Activity activity, final Uri inputUri, final String uriType) {
        try {

            if (inputUri == null) {
                Logger.log("FileBrowser", "Failed to open file! inputUri == null - file was manually deleted?");
                return;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // type is the caller's value or the raw extension of inputUri. It feeds only the
            // app-search button, never the intent.
            String type;
            if (uriType != null) {
                type = uriType;
            } else {
                type = MimeTypeMap.getFileExtensionFromUrl(inputUri.toString());
            }

            Uri fileUri = StorageUtils.toShareableUri(activity, inputUri);

            // When no shareable Uri is available, the intent carries no data and no type.
            if (fileUri != null) {
                String pathUrl = fileUri.toString();
                String guessedType = null;
                try {
                    // The extension is taken from the last dot of the whole Uri string. For
                    // example, ".../pic.JPG" gives "JPG", which is lowercased to "jpg" and mapped
                    // to image/jpeg. An unknown extension leaves the type null.
                    int extPos = pathUrl.lastIndexOf('.');
                    if (extPos >= 0) {
                        String extension = pathUrl.substring(extPos);
                        extension = MimeTypeMap.getFileExtensionFromUrl(extension);
                        guessedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.logException(ex);
                }
                intent.setDataAndType(fileUri, guessedType);
            }

            final PackageManager packageManager = activity.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

            // At least one resolving activity is required, because starting an intent that nothing
            // handles would throw.
            final boolean isIntentSafe = list.size() > 0;

            if (isIntentSafe) {
                try {
                    if (list.size() > 0) {
                        // Read access is granted to every resolving package. A failed grant is
                        // only logged, and the launch still proceeds.
                        for (ResolveInfo resolveInfo : list) {
                            activity.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                activity.startActivityForResult(intent, OPEN_CODE);
            } else {
                final String mimeTypeForSearch = type;
                // The fallback dialog is posted to the main looper, so it is built on the UI
                // thread even when openFile runs elsewhere.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder pDialog = new AlertDialog.Builder(activity);
                            String title = activity.getString(R.string.alerbox_notice);
                            pDialog.setTitle(title);
                            pDialog.setMessage(R.string.application_not_found);
                            pDialog.setCancelable(true);
                            pDialog.setNegativeButton(R.string.search_app, new UpdateDialogClickListener(mimeTypeForSearch, activity));
                            pDialog.setPositiveButton(R.string.select_app, (dialog, which) -> openFileChooser(activity, inputUri));
                            Dialog alertToShow = pDialog.create();
                            // However the dialog is closed, the activity is notified.
                            alertToShow.setOnDismissListener(new ActivityDismissListener(activity));
                            alertToShow.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log("FileBrowser", "Unable open fileListItem " + this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("FileBrowser", "Failed to open file " + inputUri);
            Logger.logException(e);
        }
    }


    /**
     * Otevre file chooser pro vsechny domeny
     */
    public static void openFileChooser(final Activity activity, final Uri inputUri) {
        if (activity == null) {
            return;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, inputUri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri fileUri = inputUri;
            // From Android N on, the path is rewrapped through FileProvider using the
            // "<package>.provider" authority. getUriForFile throws if the file lies outside the
            // provider's paths, and that is only logged. setFlags also replaces the earlier
            // NEW_TASK flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider",
                        new File(inputUri.getPath()));
            }

            intent.setDataAndType(fileUri, "*/*");
            activity.startActivityForResult(intent, OPEN_CODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(ex);
        }
    }
}
