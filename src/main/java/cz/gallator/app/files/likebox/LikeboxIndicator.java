/*
 * Shows a like count as a thumb icon plus a label with a rounded background. Negative counts get a
 * thumb-down icon and the minus background, positive counts get a thumb-up icon and the plus
 * background, and zero hides the whole view. After inflation it shows 999.
 */
package cz.gallator.app.files.likebox;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import cz.gallator.app.R;

import views.IconLabelView;

public class LikeboxIndicator extends IconLabelView {


    public LikeboxIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 999 is positive, so the indicator starts visible with the thumb-up icon.
        setLikeCount(999);
    }

    public void setLikeCount(int likeCount) {

        int imageResId = -1;
        int textResId = -1;

        label.setTextColor(Color.parseColor("#FFFFFF"));

        if (likeCount < 0) {
            imageResId = R.drawable.ic_thumb_down_vector;
            setVisibility(VISIBLE);
            textResId = R.drawable.rounded_like_box_minus;
        } else if (likeCount <= 0) {
            label.setBackgroundResource(android.R.color.transparent);
            label.setTextColor(Color.parseColor("#000000"));
            setVisibility(GONE);
        } else {
            imageResId = R.drawable.ic_thumb_up_vector;
            setVisibility(VISIBLE);
            textResId = R.drawable.rounded_like_box_plus;
        }

        // -1 means no resource was chosen, which happens only for zero, so the previous icon and
        // background stay.
        if (imageResId != -1) {
            icon.setImageResource(imageResId);
        }

        icon.setVisibility(VISIBLE);
        if (textResId != -1) {
            label.setBackgroundResource(textResId);
        }
        label.setText(String.valueOf(likeCount));


    }
}
