/*
 * Progress dialog with a title, a progress bar and a dismiss button. A title set before onCreate
 * has built the views is kept in pendingTitle and applied once they exist.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.gallator.app.R;

public class AppProgressDialog extends androidx.appcompat.app.AppCompatDialog {

    public static final int THEME_DEFAULT;

    static {
        THEME_DEFAULT = 0;
    }

    public TextView titleView;
    public ProgressBar progressBar;
    /**
     * -1 means no title is waiting to be applied.
     */
    public int pendingTitle = -1;

    public AppProgressDialog(final Context context) {
        super(context, THEME_DEFAULT);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_gallator_progress_dialog);

        this.titleView = findViewById(R.id.title);
        this.progressBar = findViewById(R.id.progress);
        findViewById(R.id.dismiss_button).setOnClickListener(v -> cancel());

        // setTitle writes pendingTitle again, so it is reset afterwards; if the two steps were
        // swapped, the title would stay pending.
        if (this.pendingTitle != -1) {
            setTitle(this.pendingTitle);
            this.pendingTitle = -1;
        }
    }

    @Override
    public void setTitle(final int resId) {
        if (this.titleView != null) {
            this.titleView.setText(resId);
        }
        // The id is stored even when the view exists. For example, setTitle(id) before onCreate
        // leaves titleView null, stores id, and onCreate then applies it.
        this.pendingTitle = resId;
    }
}
