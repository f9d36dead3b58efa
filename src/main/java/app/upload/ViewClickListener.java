/*
 * Handles a click for an UploadFragment, with the behaviour chosen by the action code. Codes 0 and
 * 1 open the add menu anchored to the clicked view. Any other code acts only when the fragment has
 * a parent folder and a homepage activity: it then replaces the screen with a MyFilesFragment
 * opened on that folder's slug.
 */
package app.upload;

import android.os.Bundle;
import android.view.View;

import cz.gallator.app.v3.homepage.HomepageActivityV3;
import cz.gallator.app.v3.myfiles.MyFilesFragment;

public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final UploadFragment fragment;

    public ViewClickListener(UploadFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final UploadFragment uploadFragment;

        switch (action) {
            case 0:
            case 1:
                uploadFragment= fragment;


                     UploadFragment.showAddMenu(uploadFragment, v);
                    break;

            default:
                uploadFragment= fragment;

                if (uploadFragment.parentFolder != null) {
                    HomepageActivityV3 activity = uploadFragment.getHomepageActivity();

                    if (activity != null) {
                        String id = uploadFragment.parentFolder.slug;
                        MyFilesFragment myFilesFragment = MyFilesFragment.newInstance();
                        // Keeps any arguments newInstance already set and adds the slug under the
                        // key folder, creating a Bundle only if none exists.
                        Bundle bundle = myFilesFragment.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }

                        bundle.putString("folder", id);
                        myFilesFragment.setArguments(bundle);
                        activity.replaceFragment(myFilesFragment);
                    }

                    return;
                }


        }
    }
}
