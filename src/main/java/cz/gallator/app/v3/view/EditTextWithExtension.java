/*
 * An edit text that paints a suffix, taken from the view's tag, right after the typed text on the
 * first line.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithExtension extends AppCompatEditText {
    public final Rect bounds = new Rect();

    public EditTextWithExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Editable text = getText();
        String str = text.toString();

        if (str.length() > 0) {
            Paint paint = getPaint();
            // Measures the whole text with the view's own paint to find where it ends
            // horizontally.
            paint.getTextBounds(str, 0, str.length(), bounds);
            canvas.drawText((String) getTag(), bounds.width() + 8, getLineBounds(0, null), paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
