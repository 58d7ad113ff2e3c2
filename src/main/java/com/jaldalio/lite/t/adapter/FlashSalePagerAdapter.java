/*
 * Pages through flash-sale sessions: each page is a FlashSaleFragment built from its index and the
 * matching JSON object, and the tab title is that object's saleStartDateShow.
 */
package com.jaldalio.lite.t.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaldalio.lite.t.m0.fragment.FlashSaleFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSalePagerAdapter extends FragmentStatePagerAdapter {

    private JSONArray datas;

    public FlashSalePagerAdapter(FragmentManager fm, JSONArray jsonArray) {
        super(fm);
        datas = jsonArray;
    }

    @Override
    public Fragment getItem(int position) {
        return FlashSaleFragment.newInstance(position, datas.optJSONObject(position));
    }

    @Override
    public int getCount() {
        return datas.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty array yields an empty title; the page count comes straight from datas.length().
        if (datas != null && datas.length() > 0) {
            JSONObject jsonObject = datas.optJSONObject(position);
            return jsonObject.optString("saleStartDateShow");
        }
        return "";
    }
}
