/*
 * An abstract LinearLayout that reads the standard text and color XML attributes, inflates the
 * subclass's layout into itself and applies both to the child with id text.
 */
package settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import text.StringUtils;

public abstract class LayoutResourceView extends LinearLayout {

    public TextView textView;
    public String text;

    public LayoutResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs,
                new int[] { android.R.attr.text, android.R.attr.color }, 0, 0);

        int color;
        try {
            text = arr.getString(0);
            // -1 marks an absent color, so an explicit color equal to -1 is also left unapplied.
            color = arr.getColor(1, -1);
        } finally {
            arr.recycle();
        }

        // The layout must contain a view with id text; if it does not, setText does nothing
        // because textView is null.
        LinearLayout.inflate(getContext(), getLayoutId(), this);

        textView = findViewById(R.id.text);
        if (!StringUtils.isEmpty(text)) {
            setText(text);
        }
        if (color != -1) {
            textView.setTextColor(color);
        }
    }

    /**
     * This is called from the superclass constructor, before subclass fields are initialised, so
     * implementations should return a constant resource.
     */
    public abstract int getLayoutId();

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

}
