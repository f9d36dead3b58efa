/*
 * Hosts fragments in the single container R.id.fragment_container and routes back presses and
 * activity results to them. Fragments are swapped in through replace methods that push back-stack
 * entries, or added without one; each transaction is committed inside a try that logs failures.
 * The activity also registers itself as a fragment attach listener in onCreate.
 */
package cz.gallator.app.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentManager;

import cz.gallator.app.R;
import cz.gallator.app.activities.AppCompatActivityUT;

import app.filelist.BaseGallatorFragment;

import app.log.Logger;

import androidx.transition.Fade;

import java.util.List;

public class GallatorFragmentActivity extends AppCompatActivityUT implements FragmentOnAttachListener {

    public void replaceFragmentWithAnimation(View containerView, BaseGallatorFragment fragment) {
        try {
            Fade enter = new Fade();
            // Both fades last 200 ms; the exit reuses the enter duration so the two stay in step.
            enter.setDuration(200);
            fragment.setEnterTransition(enter);
            Fade exit = new Fade();
            exit.setDuration(enter.getDuration());
            fragment.setExitTransition(exit);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Every animated replace shares the back-stack name file_detail.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("file_detail").commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void replaceFragment(BaseGallatorFragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The back-stack entry is named after the fragment's analytics name.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(fragment.getAnalyticsName()).commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void addFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // No back-stack entry is added, so back does not undo this add.
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Results go to every fragment this manager holds, visible or not, after the activity's
        // own handling.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getCurrentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // The current fragment may consume back; other fragment types always fall through to
        // default handling.
        if (!(currentFragment instanceof BaseGallatorFragment) || !(((BaseGallatorFragment) currentFragment).handleBackPressed())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attach events arrive at onAttachFragment below.
        getSupportFragmentManager().addFragmentOnAttachListener(this);
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment f5) {

    }
}
