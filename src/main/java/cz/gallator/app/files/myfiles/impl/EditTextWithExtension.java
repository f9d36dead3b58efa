/*
 * An edit text that, after its normal drawing, paints its tag string just right of the typed text
 * on the first line, using the same paint; when the text is empty only the normal drawing happens.
 */
package cz.gallator.app.files.myfiles.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithExtension extends AppCompatEditText {
    public Rect textBounds = new Rect();

    public EditTextWithExtension(Context context) {
        super(context);
    }

    public EditTextWithExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithExtension(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        String text = getText().toString();
        if(text.length() > 0) {
            Paint paint = getPaint();
            // The measured width of the whole text plus an 8 pixel gap gives the x of the tag
            // string, and getLineBounds(0, null) returns the first line's baseline, so both
            // strings share one baseline.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // draw the extension (kept in the tag) right after the typed text
            c.drawText((String) getTag(), textBounds.width() + 8, getLineBounds(0, null), paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
