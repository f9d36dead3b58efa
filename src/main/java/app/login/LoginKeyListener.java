/*
 * A key listener with two roles chosen by kind. Kind 0 serves the login button, where Enter starts
 * sign-in through LoginSessionManager with the fragment as the callback. Kind 1 serves
 * SearchQueryView, where Enter calls submitSearch. Each constructor fixes kind and the target that
 * onKey casts back.
 */
package app.login;

import android.view.KeyEvent;
import android.view.View;

import cz.gallator.app.login.LoginActivity;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.v3.view.SearchQueryView;

import java.util.Objects;

public final class LoginKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Starts as consumed; each branch clears it for the events it lets through.
        boolean consumed = true;
        switch (this.kind) {
            case 0:
                LoginFormFragment fragment = (LoginFormFragment) this.target;
                int zeroFlag = LoginFormFragment.ZERO_FLAG;
                Objects.requireNonNull(fragment);
                // 66 is the Enter key; key-down events are never consumed here
                if (keyEvent.getAction() == 0) {
                    if (keyCode == 66) {
                        LoginActivity loginActivity = (LoginActivity) fragment.requireActivity();
                        LoginSessionManager.getSessionManager(loginActivity).login(loginActivity, fragment, !loginActivity.startedForResult);
                    }
                    // In kind 0, every key-down event, Enter included, returns false, while all
                    // other actions, such as key-up, return true.
                    consumed = false;
                }
                break;
            default:
                SearchQueryView searchQueryView = (SearchQueryView) this.target;
                int defaultState = SearchQueryView.DEFAULT_STATE;
                Objects.requireNonNull(searchQueryView);
                // Kind 1 consumes only an Enter key-down; every other event returns false.
                if (keyEvent.getAction() != 0 || keyCode != 66) {
                    consumed = false;
                    break;
                } else {
                    searchQueryView.submitSearch();
                    break;
                }
        }
        return consumed;
    }

    public LoginKeyListener(SearchQueryView searchQueryView) {
        this.kind = 1;
        this.target = searchQueryView;
    }

    public LoginKeyListener(LoginFormFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }
}
