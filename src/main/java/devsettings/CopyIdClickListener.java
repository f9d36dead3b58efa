/*
 * Copies the text of the clicked TextView to the system clipboard. The clip is labelled as a push
 * token when kind is 0 and as an instance ID for any other kind.
 */
package devsettings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public final class CopyIdClickListener implements View.OnClickListener {
    public final FragmentActivity activity;
    public final int kind;

    @Override
    public final void onClick(View view) {
        // The clicked view must be a TextView, or the cast throws ClassCastException; the activity
        // only supplies the clipboard service.
        switch (kind) {
            case 0:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Push token", ((TextView)view).getText().toString()));
                break;
            default:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Instance ID", ((TextView)view).getText().toString()));
        }
    }

    public CopyIdClickListener(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
