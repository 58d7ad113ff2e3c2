/*
 * A second tab strip with the same selection flow as TabCategoryAdapter: switchTabIndex updates
 * tabIndex, notifies the listener and redraws, and getCurrentCategory reads the selected entry.
 * Without scroll mode it splits the screen width evenly among the tabs instead of sizing them by
 * text. The indicator is drawn with a black drawable at its layout's own size, and the title
 * colour is not changed on selection.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m3.DeliveryTrackingT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab Category Adapter
 */
public class TabCategoryAdapter1 extends JsonArrayAdapter {




	public interface TabCategoryListener {
		void onCategoryClick();
	}

	private BaseT baseT;
	private TabCategoryListener mListener;

	/**
	 * 当前显示页面下标
	 */
	public int tabIndex;
	
	/**
	 * In sp: 12 below 500 px, 13 below 1000 px, and 15 otherwise.
	 */
	private int fontSize;

	/**
	 * 是否可以滚动
	 */
	private boolean scrollMode;

	/**
	 * 创建一个TabCategory
	 *
	 * @param activity
	 * @param categorys
	 * @param listener
	 */
	public TabCategoryAdapter1(Activity activity, JSONArray categorys, boolean scrollMode, TabCategoryListener listener) {
		// Starts with the first tab selected.
		this(activity, categorys, scrollMode, listener, 0);
	}

	/**
	 * 创建一个TabCategory
	 * 
	 * @param activity
	 * @param categorys
	 * @param listener
	 * @param tabIndex
	 */
	public TabCategoryAdapter1(Activity activity, JSONArray categorys, boolean scrollMode, TabCategoryListener listener, int tabIndex) {
		super(activity, categorys);
		// The activity must be a BaseT, or the cast throws ClassCastException.
		this.baseT = (BaseT) activity;
		this.scrollMode = scrollMode;
		this.mListener = listener;
		this.tabIndex = tabIndex;
		int screenWidth = DeviceInfo.getScreenWidth(baseT);
		if (screenWidth < 500) {
			fontSize = 12;
		} else if(screenWidth < 1000) {
			fontSize = 13;
		} else {
			fontSize = 15;
		}
		
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.m0_category_cell, null);
		}
		TextView titleTxt = ViewHolder.get(convertView, R.id.category_title_txt);
		ImageView selectedImg = ViewHolder.get(convertView, R.id.category_selected_img);

		baseT.initViewFont(titleTxt);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		JSONObject each = (JSONObject) getItem(position);
		// DeliveryTrackingT screens title tabs by "deliveryNO"; all others use "value".
		if (baseT instanceof DeliveryTrackingT) {
			titleTxt.setText(each.optString("deliveryNO"));
		} else {
			titleTxt.setText(each.optString("value"));
		}

		if (scrollMode) {
			// Only scroll mode adds side padding; the width then follows the text.
			int padding = (int) baseT.getResources().getDimension(R.dimen.common_8);
			titleTxt.setPadding(padding, 0, padding, 0);
		} else {
			// Each cell gets the screen width divided by the tab count; e.g. 1080 px and 4 tabs
			// gives 270 px each, and integer division drops any remainder.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfo.getScreenWidth(baseT) / getCount(), ViewGroup.LayoutParams.MATCH_PARENT));
		}

		selectedImg.setBackgroundResource(R.drawable.tab_indicator_black);

		// INVISIBLE keeps the indicator's space so the cell height does not change.
		if (position == tabIndex) {
			selectedImg.setVisibility(View.VISIBLE);
		} else {
			selectedImg.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchTabIndex(position);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		return convertView;
	}

	/**
	 * mListener must be non-null; an unchanged index does nothing.
	 */
	public void switchTabIndex(int newTabIndex) {
		if (tabIndex != newTabIndex) {
			tabIndex = newTabIndex;
			mListener.onCategoryClick();
			notifyDataSetChanged();
		}
	}

	public JSONObject getCurrentCategory() {
		// Returns an empty object when tabIndex is out of range, including for an empty list.
		if (getCount() > tabIndex) {
			return getDatas().optJSONObject(tabIndex);
		} else {
			return new JSONObject();
		}
	}

	public String getCurrentCategoryKey() {
		// Empty string when nothing is in range or the entry has no "key".
		return getCurrentCategory().optString("key");
	}
}
