package com.jaldalio.lite.t.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalio.lite.t.m3.CouponFragment;

/**
 * Pager of the coupon screen: one CouponFragment per title, page i showing tab i (0 available,
 * 1 used, 2 expired).
 */
public class CouponFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public CouponFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        // CouponFragment loads when its page is shown, told through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return CouponFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
