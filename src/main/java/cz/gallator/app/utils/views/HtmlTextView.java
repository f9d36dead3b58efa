/*
 * Renders text given to setText as HTML, parsing plain or styled input into spans before the text
 * view stores it.
 */
package cz.gallator.app.utils.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom textView that handling html in its text
 *
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text passes straight to the superclass without conversion.
        if (text != null) {
            if (text instanceof Spanned) {
                // Styled input is first serialized to HTML so its existing spans survive the
                // reparse.
                text = Html.toHtml((Spanned) text);
            } else {
                text = text.toString();
            }
            text = Html.fromHtml(text.toString());
        }
        super.setText(text, type);
    }
}
