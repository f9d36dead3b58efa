/*
 * Gives a settings title view its layout by returning the title layout resource from getLayoutId
 * to the LayoutResourceView base; the constructor only forwards its arguments.
 */
package cz.gallator.app.v3.settings;

import android.content.Context;
import android.util.AttributeSet;

import cz.gallator.app.R;

import settings.LayoutResourceView;

public class SettingsTitleView extends LayoutResourceView {
    public SettingsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.v3_fragment_settings_title;
    }
}
