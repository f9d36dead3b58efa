/*
 * Handles a dialog button for an UploadFragment, with the behaviour chosen by the action code
 * given at construction. Codes 0 and 1 only cancel uploads. Code 2 also replaces the homepage
 * content with a TrashFragment. Any other code opens the credit list page and then cancels
 * uploads.
 */
package app.upload;

import android.content.DialogInterface;

import cz.gallator.app.credits.CreditListActivity;
import cz.gallator.app.v3.homepage.HomepageActivityV3;

import trash.TrashFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final UploadFragment fragment;

    public DialogClickListener(UploadFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final UploadFragment uploadFragment;

        switch (this.action) {
            case 0:
                uploadFragment = this.fragment;


                uploadFragment.cancelUploads();

                break;

            case 1:
                uploadFragment = this.fragment;


                uploadFragment.cancelUploads();

                break;
            case 2:
                uploadFragment = this.fragment;


                uploadFragment.cancelUploads();
                HomepageActivityV3 activity = uploadFragment.getHomepageActivity();

                // With no homepage activity, navigation is skipped, but the uploads have already
                // been cancelled.
                if (activity != null) {
                    activity.replaceFragment(new TrashFragment());
                }
                break;

            default:
                uploadFragment = this.fragment;


                CreditListActivity.start(uploadFragment.getActivity(), "https://storage.example/koupit-disk");

                uploadFragment.cancelUploads();


        }
    }
}
