package cz.gallator.app.activities;

import android.view.Menu;

import f.a_2;

public abstract class ActivityWithBackButton extends AppCompatActivityUT {

    /**
     * Always returns true, so the menu is shown even if the superclass returned false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // show the back button in the action bar
        a_2 actionBar = y();
        if (actionBar != null) {
            // Both flags are set only when an action bar exists.
            actionBar.o(true);
            actionBar.m(true);
        }

        return true;
    }
}
