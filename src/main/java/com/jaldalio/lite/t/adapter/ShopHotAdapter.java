/*
 * Shows a JSON array as rows of up to three items. The whole array goes to one shared ShopHotView
 * through fillNewData, and that view fills each recycled row layout by row position.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.util.ALog;
import com.android.util.JsonArrayAdapter;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.t.view.ShopHotView;

import org.json.JSONArray;

public class ShopHotAdapter extends JsonArrayAdapter {
	private ShopHotView mShopHotView;
	public ShopHotAdapter(Activity act) {
		super(act);
		mShopHotView = new ShopHotView(act);
	}
	
	public void setShopItemClickListener(ShopHotClickListener clickListener){
		mShopHotView.setShopItemClickListener(clickListener);
	}
	
	@Override
	public void fillNewData(JSONArray datas) {
		// The view gets the data before the base class is updated, so rows drawn after the refresh
		// read the new array.
		mShopHotView.setupDatas(datas);
		super.fillNewData(datas);
	}
	
	@Override
	public int getCount() {
		JSONArray datas = getDatas();
		if(datas==null){
			return 0;
		}else{
			// The row count is the item count divided by three, rounded up: 7 items give 7/3 = 2
			// plus 1, so 3 rows; 9 items give exactly 3 rows.
			int remainder = datas.length()%3;
			if(remainder==0){
				return datas.length()/3;
			}else if(remainder==1){
				return datas.length()/3 + 1;
			}else{
				return datas.length()/3 + 1;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ALog.e("商品的位置是："+position);
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.m0_shop_hot_cell, null);
	    }
		// The flag is true only for the final row, which may hold fewer than three items.
		mShopHotView.setupShopCellView(convertView, position,position==getCount()-1);
	    return convertView;
	}
}
