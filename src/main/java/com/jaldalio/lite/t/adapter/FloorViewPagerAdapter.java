/*
 * Supplies one FloorFragment per tab entry to a ViewPager, passing it the tab object, shared
 * activity data, floor card id, type, page index and entrance type. When the tab list is empty,
 * the pager still shows one page built from a placeholder tab. Instantiated fragments are kept by
 * position until destroyed, so getFragment returns null for pages that are not attached.
 */
package com.jaldalio.lite.t.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.fragment.FloorFragment;

import java.util.List;

import org.json.JSONObject;

public class FloorViewPagerAdapter extends FragmentPagerAdapter {

    private List<JSONObject> tabTitles;
    private SparseArray<Fragment> fragments;
    private BaseT baseT;
    private JSONObject activityData;
    private String floorCardId;
    private int type;
    private String entranceType;

    public FloorViewPagerAdapter(FragmentManager manager, BaseT baseT, List<JSONObject> tabTitles, JSONObject activityData, String floorCardId, int type, String entranceType) {
        super(manager);
        this.tabTitles = tabTitles;
        // The size is only a capacity hint; getCount is at least 1.
        fragments = new SparseArray<>(getCount());
        this.baseT = baseT;
        this.activityData = activityData;
        this.type = type;
        this.floorCardId = floorCardId;
        this.entranceType = entranceType;
    }

    @Override
    public Fragment getItem(int position) {
        // Writes a placeholder tab into the caller's own list so that position 0 exists; after
        // this, the list size and getCount are both 1.
        if (tabTitles.size()==0){
            JSONObject object=new JSONObject();
            baseT.addKeyValue2JsonObject(object,"nameEn","category1");
            tabTitles.add(object);
        }
        Fragment fragment = FloorFragment.newInstance(tabTitles.get(position), activityData, floorCardId, type, position, entranceType);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.size() == 0 ? 1 : tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty list gives an empty title; otherwise the tab's value field is used.
        return null != tabTitles && tabTitles.size() > 0 ? tabTitles.get(position).optString("value") : "";
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return a fragment the FragmentManager restored without calling getItem, so the
        // cache is filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    public Fragment getFragment(int position){
        return fragments.get(position);
    }
}
