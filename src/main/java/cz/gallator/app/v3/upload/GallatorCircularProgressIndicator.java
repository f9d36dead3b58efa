/*
 * A compound view that inflates a layout holding a circular progress indicator and an icon, then
 * keeps their colour and icon in step with an integer progress value.
 */
package cz.gallator.app.v3.upload;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import cz.gallator.app.R;

public class GallatorCircularProgressIndicator extends FrameLayout {
    public AppCompatImageView progressIcon;
    public CircularProgressIndicator progressIndicator;

    public GallatorCircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        View inflated = inflate(context, R.layout.v3_fragment_upload_progress_indicator, this);
        progressIndicator = inflated.findViewById(R.id.progress_indicator);
        progressIcon = inflated.findViewById(R.id.progress_icon);
    }

    /**
     * Negative progress marks a failure: the ring and icon take the warning colour and a close
     * icon. From 0 to 99 the icon is hidden, and at exactly 100 a checkmark in the normal colour
     * appears. For example, -1 gives a full warning ring with a close icon, 50 a half ring with no
     * icon, and 100 a full ring with a checkmark.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            int color = ContextCompat.getColor(getContext(), R.color.v3_progressbar_warning);
            progressIndicator.setIndicatorColor(color);
            progressIcon.setColorFilter(color);
            progressIcon.setImageResource(R.drawable.v3_ic_vector_close);
            progressIcon.setVisibility(View.VISIBLE);
            // A failed item is drawn as a full ring, so the negative value becomes 100 before the
            // shared setProgress call below.
            progress = 100;
        } else {
            int color = ContextCompat.getColor(getContext(), R.color.v3_progressbar);
            progressIndicator.setIndicatorColor(color);
            if (progress == 100) {
                progressIcon.setColorFilter(color);
                progressIcon.setImageResource(R.drawable.v3_ic_vector_checkmark);
                progressIcon.setVisibility(VISIBLE);
            } else {
                progressIcon.setVisibility(GONE);
            }
        }
        // The animated two-argument setProgress is used only on API 24 and up. Older devices jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= 24 ) {
            progressIndicator.setProgress(progress, true);
        } else {
            progressIndicator.setProgress(progress);
        }
    }
}
