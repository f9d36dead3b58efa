/*
 * Wraps a caption child found by id text after inflation; setText writes to it, and does nothing
 * if no such child exists or inflation has not finished.
 */
package cz.gallator.app.utils.views.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.gallator.app.R;

public class GallatorFakeSpinner extends FrameLayout {

    public TextView textView;

    public GallatorFakeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.text);
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
