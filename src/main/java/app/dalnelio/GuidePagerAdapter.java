/*
 * Pager adapter for the login guide whose page count is fixed at two, whatever else changes.
 */
package app.dalnelio;

import androidx.fragment.app.f0_2;
import androidx.fragment.app.y_2;

public class GuidePagerAdapter extends f0_2 {
    public GuidePagerAdapter(y_2 fm) {
        super(fm);
    }

    // Number of guide pages.
    @Override
    public int c() {
        return 2;
    }
}
