// Stand-in for Fragmentation's SupportActivity (not served): an AppCompatActivity with the fragment calls
// the app uses, done on the AndroidX FragmentManager: several root fragments loaded into one container
// (tagged with their class name) with one shown, showing one and hiding the others, finding a fragment by
// class, the animator hook, posting to the main thread, and the back-press hook.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /**
     * Adds all fragments to containerId at once (each tagged with its class name) and leaves only the one
     * at showPosition shown. Runs immediately, so findFragment and showHideFragment see them at once.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment fragment = toFragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides every other fragment in its container.
     */
    public void showHideFragment(SupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    /**
     * Shows showFragment and hides hideFragment, or, when hideFragment is null, every other fragment in the
     * same container.
     */
    public void showHideFragment(SupportFragment showFragment, @Nullable SupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show(showFragment);
        if (hideFragment != null) {
            ft.hide(hideFragment);
        } else {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != showFragment && fragment.getId() == showFragment.getId()) {
                    ft.hide(fragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The fragment of that class added through loadMultipleRootFragment (or with its class name as tag),
     * or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Runs runnable on the main thread after the work already queued there.
     */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * Back press: pops the fragment back stack if it has entries, otherwise finishes the activity.
     */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
