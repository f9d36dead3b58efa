package cz.gallator.app.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Logger;

import app.session.SessionManager;

/**
 * AppCompat counterpart of ActivityUT: starts SessionManager on create unless the intent carries
 * ignoreAppManager or a subclass set appManagerHandled first.
 */
public abstract class AppCompatActivityUT extends AppCompatActivity {
    public boolean appManagerHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().getBooleanExtra("ignoreAppManager", false) && !appManagerHandled) {
            SessionManager appManager = SessionManager.getInstance(this);
            if (appManager != null)
                appManager.start(this);
        }

        super.onCreate(savedInstanceState);
    }

    /** Called when a dialog this activity showed was closed; subclasses may react. */
    public void onDialogDismissed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
