/*
 * Click handler shared through two static instances. Kind 0 overwrites a field of the logged-in
 * user and reports the token as invalidated; any other kind only reads a constant.
 */
package devsettings;

import android.view.View;

import androidx.biometric.DismissClickListener;

import app.api.model.UserInfo;
import app.ui.DialogUtils;
import app.upload.UploadFragment;
import cz.gallator.app.login.LoginSessionManager;

public final class InvalidateTokenClickListener implements View.OnClickListener {
    public static final InvalidateTokenClickListener invalidateTokenListener = new InvalidateTokenClickListener(0);
    public static final InvalidateTokenClickListener placeholderListener = new InvalidateTokenClickListener(1);
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // Sets the user's name field to a fixed test value. With no logged-in user, only
                // the message appears.
                UserInfo userInfo = LoginSessionManager.getSessionManager(v.getContext()).user;
                if (userInfo != null) {
                    userInfo.name = "invalid-token-test929x";
                }
                DialogUtils.showMessageSafe(v.getContext(), "Token was invalidated.", DismissClickListener.H);
                break;
            default:
                // Other kinds only read UploadFragment.INITIAL_POSITION.
                int i = UploadFragment.INITIAL_POSITION;
        }
    }

    public InvalidateTokenClickListener(int kind) {
        this.kind = kind;
    }
}
