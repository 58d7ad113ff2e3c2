/*
 * Builds a store's pager where page 0 is the home fragment and each later page is a store fragment
 * for one tab entry. Each fragment also gets the shared data object. Page positions are shifted by
 * one against the tab list, so the tab titles start at page 1.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalio.lite.t.m0.fragment.StoreFragment;
import com.jaldalio.lite.t.m0.fragment.StoreHomeFragment;

import java.util.List;

import org.json.JSONObject;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<JSONObject> tabTitles;
    private JSONObject data;

    public ViewPagerAdapter(FragmentManager supportFragmentManager, Context context, List<JSONObject> tabTitles,
                            JSONObject data) {
        super(supportFragmentManager);
        this.context = context;
        this.tabTitles = tabTitles;
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
            // Page n for n > 0 uses tab entry n − 1, e.g. page 2 uses tabTitles[1].
            if (position == 0) {
                return StoreHomeFragment.newInstance(data);
            } else {
                return StoreFragment.newInstance(tabTitles.get(position - 1), data);
            }

    }

    @Override
    public int getCount() {
            // One more than the tab count for the home page, e.g. 3 tabs give 4 pages.
            return tabTitles.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
            // Reads "value" from tab entry position - 1, or returns an empty title for the home page or
            // when the list is null or empty.
            return tabTitles != null && tabTitles.size() > 0 && position > 0 ? tabTitles.get(position - 1).optString("value") : "";
    }
}
