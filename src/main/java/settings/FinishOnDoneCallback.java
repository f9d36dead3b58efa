package settings;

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
        // Finishes the host activity regardless of success.
        fragment.getActivity().finish();
    }
}
