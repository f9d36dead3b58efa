/*
 * Turns on the action bar's up/home button whenever the options menu is built, for subclasses of
 * AppCompatActivityUT; it returns true so the menu is shown.
 */
package cz.gallator.app.activities;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;

public abstract class ActivityWithBackButton extends AppCompatActivityUT {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // show the back button in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        return true;
    }
}
