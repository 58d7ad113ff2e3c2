/*
 * Lays out a JSON array as rows of three items each. It hands the array to one shared
 * ShopTripleView, which binds every reused row layout from its row index.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.util.ALog;
import com.android.util.JsonArrayAdapter;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.view.ShopTripleView;

import org.json.JSONArray;

public class ShopTripleAdapter extends JsonArrayAdapter {
	private ShopTripleView mShopTripleView;
	public ShopTripleAdapter(Activity act) {
		super(act);
		mShopTripleView = new ShopTripleView(act);
	}
	
	public void setShopItemClickListener(ShopItemClickListener clickListener){
		mShopTripleView.setShopItemClickListener(clickListener);
	}
	
	@Override
	public void fillNewData(JSONArray datas) {
		// The array is set on the view before super.fillNewData, so rows drawn after that call
		// read the new data.
		mShopTripleView.setupDatas(datas);
		super.fillNewData(datas);
	}
	
	@Override
	public int getCount() {
		JSONArray datas = getDatas();
		if(datas==null){
			return 0;
		}else{
			// The row count is the item count over three, rounded up: 8 items give 8/3 = 2 plus 1,
			// so 3 rows.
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
			convertView = mInflater.inflate(R.layout.m0_shop_triple_cell, null);
	    }
		// The flag is set for both of the last two rows: with 5 rows, positions 3 and 4 get true.
		mShopTripleView.setupShopCellView(convertView, position,position==getCount()-1 || position==getCount()-2);
	    return convertView;
	}
}
