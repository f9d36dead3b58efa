package settings;

import cz.gallator.app.login.LoginActivity;
import listeners.NoOpListener;

/**
 * Completion callback used after logout.
 */
public class FinishOnDoneCallback extends NoOpListener {

    public final SettingsFragment fragment;

    public FinishOnDoneCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(boolean success) {
        // Opens the login screen and finishes the host activity regardless of success.
        LoginActivity.startLoginIfNeeded(fragment.getActivity());
        fragment.getActivity().finish();
    }
}
