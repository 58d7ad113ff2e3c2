/*
 * Supplies the two pages of a fragment pager: position 0 builds a registration fragment and every
 * other position builds a login fragment, both created from the JSON object given at construction.
 * getCount fixes the page count at two, so only positions 0 and 1 are requested.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalio.lite.t.m0.fragment.LoginFragment;
import com.jaldalio.lite.t.m0.fragment.RegisterFragment;

import org.json.JSONObject;

public class LoginAndRegViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private JSONObject obj;

    public LoginAndRegViewPagerAdapter(FragmentManager fm, Context context, JSONObject obj) {
        super(fm);
        this.context = context;
        this.obj = obj;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return RegisterFragment.newInstance(obj);
        } else {
            return LoginFragment.newInstance(obj);
        }

    }

    @Override
    public int getCount() {
        return 2;
    }

}
