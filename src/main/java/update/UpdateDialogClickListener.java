/*
 * Handles a dialog click with one of three actions picked by the action number. Action 0 opens the
 * update screen with the APK url, and action 1 searches the app store for the given text. Any
 * other number composes an email report about a file and offers it through a chooser. The
 * two-argument constructor fixes action 1, so its string is used as a search query, while the
 * three-argument one takes the number explicitly.
 */
package update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ui.FileSizeFormatter;

import cz.gallator.app.R;
import cz.gallator.app.updater.UpdateActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds the APK url for action 0, the search text for action 1 and the reported file's url for
     * any other action.
     */
    public final String url;
    public final Activity activity;

    public final int action;

    public UpdateDialogClickListener(String url, Activity activity) {
        this.action = 1;
        this.url = url;
        this.activity = activity;
    }

    public UpdateDialogClickListener(Activity activity, String url, int i) {
        this.action = i;
        this.activity = activity;
        this.url = url;
    }


    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                Activity activity = this.activity;
                String url = this.url;
                int defaultCode = UpdateActivity.DEFAULT_CODE;
                Intent intent = new Intent(activity, UpdateActivity.class);
                // The url reaches the update screen under the "apkUrl" extra.
                intent.putExtra("apkUrl", url);
                intent.addFlags(67141632);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                String query = this.url;
                Activity activity = this.activity;
                StringBuilder builder = new StringBuilder();
                builder.append("search?q=");
                // Uri.encode escapes the query so spaces or ampersands cannot break the search
                // parameters. For example, "my app" becomes "my%20app".
                builder.append(Uri.encode(query));
                builder.append("&c=apps");
                String search = builder.toString();
                try {
                    // The market scheme is tried first. When no app can handle it, the same search
                    // path opens as a web store page. Both use request code 800.
                    activity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://" + search)), 800);
                } catch (ActivityNotFoundException e) {
                    activity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/" + search)), 800);
                }
                break;
            }
            default: {
                ComponentName componentName;
                Context context = this.activity;
                String url = this.url;
                Objects.requireNonNull(context);
                Intent intent = new Intent().setAction("android.intent.action.SEND");
                // The calling package is put under both the androidx and the older support-library
                // key so either reader finds it.
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.addFlags(524288);
                Activity callingActivity = null;
                Context current = context;
                // Walk the context wrappers to find the calling activity.
                while (true) {
                    // A context that is not a ContextWrapper ends the walk with no activity. An
                    // Activity is itself a ContextWrapper, so it is tested second. Any other
                    // wrapper is unwrapped one level and the loop repeats.
                    if (!(current instanceof ContextWrapper)) {
                        componentName = null;
                        break;
                    } else if (current instanceof Activity) {
                        Activity found = (Activity) current;
                        componentName = found.getComponentName();
                        callingActivity = found;
                        break;
                    } else {
                        current = ((ContextWrapper) current).getBaseContext();
                    }
                }
                if (callingActivity != null) {
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                }
                intent.setType("message/rfc822");
                // No EMAIL extra was set earlier on this new intent, so stringArrayExtra is null
                // and the final array holds only the one fixed recipient.
                ArrayList recipients = new ArrayList();
                recipients.add("filemanager@filehost.example");
                intent.putExtra("android.intent.extra.SUBJECT", "Nefunk\u010dn\u00ed soubor v Android aplikaci na FileHost");
                // The body embeds the reported file url between fixed lines of text.
                intent.putExtra("android.intent.extra.TEXT", (CharSequence) ("Ahoj,\n\nneda\u0159\u00ed se mi st\u00e1hnout n\u00e1sleduj\u00edc\u00ed soubor v Android aplikaci\n\n" + url + "\n\nD\u011bkuji za ov\u011b\u0159en\u00ed."));
                CharSequence chooserTitle = context.getText(R.string.report_file);
                String[] stringArrayExtra = intent.getStringArrayExtra("android.intent.extra.EMAIL");
                int length = stringArrayExtra != null ? stringArrayExtra.length : 0;
                String[] emails = new String[(recipients.size() + length)];
                recipients.toArray(emails);
                if (stringArrayExtra != null) {
                    System.arraycopy(stringArrayExtra, 0, emails, recipients.size(), length);
                }
                intent.putExtra("android.intent.extra.EMAIL", emails);
                intent.setAction("android.intent.action.SEND");
                // The email carries no attachment, because the stream extra, clip data and
                // read-URI grant flag are all cleared before the chooser is built.
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, chooserTitle));
                break;
            }
        }
    }
}
