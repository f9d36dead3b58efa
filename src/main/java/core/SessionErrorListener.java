/*
 * A dialog button handler tied to one login form session and one error: whichever button is
 * pressed, the form is closed first and then the error goes to the callback the form holds.
 */
package core;

import android.content.DialogInterface;

import app.api.model.ApiException;
import cz.gallator.app.login.LoginFormActivity;
import cz.gallator.app.login.LoginFormSessionCallback;

/** Closes the login form after the session error dialog and reports the failure to its caller. */
public class SessionErrorListener implements DialogInterface.OnClickListener {
    public final LoginFormSessionCallback sessionCallback;
    public final ApiException error;

    public SessionErrorListener(LoginFormSessionCallback sessionCallback, ApiException error) {
        this.sessionCallback = sessionCallback;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sessionCallback.formActivity.finish();
        // If the form has no callback left to take, the error is not reported anywhere.
        LoginFormActivity.LoginFormCallback formCallback = sessionCallback.formActivity.takeCallback();
        if (formCallback != null) {
            formCallback.onFailure(error);
        }
    }
}
