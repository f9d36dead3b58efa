/*
 * Second login guide page, whose only job is naming its layout.
 */
package app.dalnelio;

import cz.gallator.app.R;

public class DalneLioStep2Fragment extends BaseDalneLioFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login_guide_step2;
    }
}
