/*
 * A ViewPager subclass that only adds the XML-inflation constructor and passes it to the
 * superclass.
 */
package cz.gallator.app.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
