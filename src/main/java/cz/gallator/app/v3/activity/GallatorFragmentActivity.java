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

import transitions.ViewTransition;

import animators.ViewTransitionAnimator;

import java.util.List;

public class GallatorFragmentActivity extends AppCompatActivityUT implements FragmentOnAttachListener {

    public void replaceFragmentWithAnimation(View containerView, BaseGallatorFragment fragment) {
        try {
            ViewTransition enter = new ViewTransitionAnimator(containerView);
            enter.duration = 200;
            fragment.H().i = enter;
            ViewTransition exit = new ViewTransitionAnimator(containerView);
            exit.duration = enter.duration;
            fragment.H().k = exit;
            FragmentManager fragmentManager = t();
            androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(fragmentManager);
            transaction.b(R.id.fragment_container, fragment);
            String stackName = "file_detail";
            if (!transaction.h) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            transaction.g = true;
            transaction.i = stackName;
            transaction.d();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void replaceFragment(BaseGallatorFragment fragment) {
        try {
            FragmentManager fragmentManager = t();
            androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(fragmentManager);
            transaction.b(R.id.fragment_container, fragment);
            String stackName = fragment.getAnalyticsName();
            if (!transaction.h) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            transaction.g = true;
            transaction.i = stackName;
            transaction.d();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void addFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = t();
            androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(fragmentManager);
            transaction.h(R.id.fragment_container, fragment);
            transaction.d();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = t().c.l();
        for (Fragment fragment : fragments) {
            fragment.Z(requestCode, resultCode, data);
        }
    }

    public Fragment getCurrentFragment(){
        return t().E(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseGallatorFragment && !(((BaseGallatorFragment) currentFragment).shouldShowToolbar())) {
            t_3.b();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t().o.add(this);
    }

    @Override
    public void i(FragmentManager fm, Fragment f5) {

    }
}
