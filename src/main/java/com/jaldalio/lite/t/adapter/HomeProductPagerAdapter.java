/*
 * Supplies one HomeProductFragment per tab to a ViewPager, keyed by the "type" string in each
 * tab's JSON object, except page 0, which always uses "-1". Live fragments are tracked by position
 * in a SparseArray as the pager creates and destroys them, so getFragment can reach a page that is
 * currently attached. updateData swaps the tab list and clears that cache but does not notify, so
 * the caller must follow it with notifyDataSetChanged; getItemPosition returning POSITION_NONE
 * then makes every page rebuild.
 */
package com.jaldalio.lite.t.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jaldalio.lite.t.m0.fragment.HomeProductFragment;

import java.util.List;

import org.json.JSONObject;

public class HomeProductPagerAdapter extends FragmentStatePagerAdapter {

    private List<JSONObject> tabTitles;
    private Context context;
    private SparseArray<Fragment> fragments;
    private JSONObject obj;

    public HomeProductPagerAdapter(FragmentManager fm, Context context, List<JSONObject> tabTitles, JSONObject obj) {
        // Only the visible fragment reaches RESUMED; off-screen fragments stop at STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabTitles = tabTitles;
        // tabTitles must be assigned first, since getCount reads it to size the array.
        fragments = new SparseArray<Fragment>(getCount());
        this.obj = obj;
    }

    @Override
    public Fragment getItem(int position) {
        if(position==0){
            return HomeProductFragment.newInstance("-1");
        }else {
            return HomeProductFragment.newInstance(tabTitles.get(position).optString("type"));
        }
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, the "-1" page, which getItem builds without reading
        // the list.
        return tabTitles.size()==0 ? 1 : tabTitles.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }


    /**
     * Returns null for any position that is not currently instantiated.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void updateData(List<JSONObject> tabTitles) {
        this.tabTitles = tabTitles;
        fragments.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated when notifyDataSetChanged is called
        return PagerAdapter.POSITION_NONE;
    }
}
