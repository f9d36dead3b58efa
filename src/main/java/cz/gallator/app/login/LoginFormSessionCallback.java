/*
 * Receives the result of the session request that the login form starts after a successful web
 * login. On success it finishes the form and passes the UserInfo to the caller's callback taken
 * from the form. On error it shows a dialog saying the user session could not be acquired, with a
 * listener that gets this callback and the error.
 */
package cz.gallator.app.login;

import app.api.model.ApiException;
import app.api.model.UserInfo;

import cz.gallator.app.R;

import app.ui.DialogUtils;

import callback.ApiCallback;

import core.SessionErrorListener;

public class LoginFormSessionCallback extends ApiCallback<UserInfo> {


    @Override
    public void onSuccess(UserInfo sessionInfo) {


        formActivity.finish();
        // The form's intent still holds the hash code after finish, and taking the callback
        // removes it, so it fires only once.
        LoginFormActivity.LoginFormCallback formCallback = formActivity.takeCallback();

        if (formCallback != null) {
            formCallback.onSuccess(sessionInfo);
        }




    }

    public LoginFormSessionCallback(LoginFormActivity formActivity) {
        super(10);
        this.formActivity = formActivity;
    }

    public final LoginFormActivity formActivity;
    @Override
    public void onError(final ApiException ex) {

        DialogUtils.showMessageRes(formActivity, R.string.unable_to_acquire_user_session, new SessionErrorListener(this, ex));


    }

}
