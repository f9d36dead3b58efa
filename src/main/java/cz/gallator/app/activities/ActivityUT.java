/*
 * Serves as the base activity: it starts SessionManager when it is created and maps the home/up
 * item to a back press. The start is skipped when the intent carries ignoreAppManager=true, or
 * when a subclass has set appManagerHandled before calling this onCreate.
 */
package cz.gallator.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import app.log.Logger;

import app.session.SessionManager;

public abstract class ActivityUT extends Activity {
    /**
     * Subclasses must set this before calling super.onCreate for it to suppress the session start.
     */
    public boolean appManagerHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().getBooleanExtra("ignoreAppManager", false) && !appManagerHandled) {
            SessionManager appManager = SessionManager.getInstance(this);
            // SessionManager is started before super.onCreate, and only if getInstance returns
            // one.
            if (appManager != null)
                appManager.start(this);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // There is no break, so after the back press control still reaches the return below. A
            // failure inside onBackPressed is printed and logged rather than thrown.
            case android.R.id.home: {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e);
                }
            }
        }
        // The superclass result is returned even for the home item, so this method never reports
        // the item as consumed by itself.
        return super.onOptionsItemSelected(item);
    }
}
