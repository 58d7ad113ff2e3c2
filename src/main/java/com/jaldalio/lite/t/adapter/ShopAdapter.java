/*
 * Shows shops two to a row, with a single ShopView holding the data and drawing every row cell.
 * fillNewData passes the array to ShopView before the base adapter receives it.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.util.ALog;
import com.android.util.JsonArrayAdapter;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.view.ShopView;

import org.json.JSONArray;

public class ShopAdapter extends JsonArrayAdapter {

    private ShopView mShopView;
    public ShopAdapter(Activity context) {
        super(context);
        mShopView = new ShopView(context);
    }

    public void setShopItemClickListener(final ShopItemClickListener mShopItemClickListener) {
        this.mShopView.setShopItemClickListener(mShopItemClickListener);
    }

    @Override
    public void fillNewData(JSONArray newAdd) {
        this.mShopView.setupDatas(newAdd);
        super.fillNewData(newAdd);
    }

    // two shops per row
    @Override
    public int getCount() {
        JSONArray target = getDatas();
        if (target == null) {
            return 0;

        } else {
            // Rounds up: 5 shops give 5 / 2 + 1 = 3 rows, and 4 shops give 2.
            return target.length() / 2 + (target.length() % 2 != 0 ? 1 : 0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ALog.e("商品的位置是：" + position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.m0_shop_cell, null);
        }
        // ShopView receives the row position, not a shop index, with a flag marking the last row.
        mShopView.setupShopCellView(convertView, position, position == getCount() - 1);
        return convertView;
    }

}
