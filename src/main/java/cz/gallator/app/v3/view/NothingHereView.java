/*
 * An empty-state panel with a message and an optional action button. Both constructors inflate it
 * into itself through init.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.gallator.app.R;

public class NothingHereView extends FrameLayout {
    public TextView titleView;
    public TextView actionButton;

    public NothingHereView(Context context) {
        super(context);
        init(context);
    }

    public NothingHereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so either creation path finds the text and button views.
     */
    public final void init(Context context) {
        View rootView;

        rootView = FrameLayout.inflate(context, R.layout.v3_nothing_here_view, this);
        titleView = (TextView) rootView.findViewById(R.id.text);
        actionButton = (TextView) rootView.findViewById(R.id.action_button);
    }

    public void setAction(int titleResId, int iconResId, OnClickListener listener) {
        actionButton.setText(titleResId);
        // A null listener hides the button, and any other listener shows it.
        actionButton.setVisibility(listener == null ? GONE : VISIBLE);
        actionButton.setOnClickListener(listener);
        // The icon goes on the left side, and an iconResId of 0 leaves the button without an icon.
        actionButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setText(int titleResId) {
        titleView.setText(titleResId);
    }
}
