/*
 * Lazily creates one shared factory that builds home or profile screen fragments on request and
 * remembers the last fragment it built or was handed, so callers can ask for the current one
 * later.
 */
package com.zalvavik.zalvavik.fragment;

import com.zalvavik.zalvavik.base.BaseFragment;
import com.zalvavik.zalvavik.enums.EScreenType;
import com.zalvavik.zalvavik.module.home.fragment.HomeFragment;
import com.zalvavik.zalvavik.module.home.fragment.ProfileFragment;

public class FragmentFactory {
    private final String TAG = FragmentFactory.class.getSimpleName();
    private static FragmentFactory fragmentFactory;
    private BaseFragment baseFragment;

    public static FragmentFactory getInstance() {
        if (fragmentFactory == null) {
            fragmentFactory = new FragmentFactory();
        }
        return fragmentFactory;
    }

    /**
     * HOME_SCREEN and PROFILE_SCREEN each get a new instance that also becomes the current
     * fragment; any other value leaves the stored fragment unchanged and returns it, which is null
     * if nothing was built or set yet.
     */
    public BaseFragment getFragment(EScreenType eFragmentType) {
        switch (eFragmentType) {
            case HOME_SCREEN:
                baseFragment = new HomeFragment();
                break;
            case PROFILE_SCREEN:
                baseFragment = new ProfileFragment();
                break;
        }
        return baseFragment;
    }

    public BaseFragment getCurrentFragment() {
        return baseFragment;
    }

    public void setCurrentFragment(final BaseFragment currentFragment) {
        this.baseFragment = currentFragment;
    }
}
