/*
 * Shows the user's orders under four status tabs in a horizontal strip: all, pending payment, in
 * transit and feedback. Each tab has its own fragment, keyed by the tab's status key. All four
 * fragments are created in onCreate, but a fragment is added to the container only the first time
 * its tab is chosen. Tabs are then switched by hiding one fragment and showing another. The right
 * navigation button opens a date filter. The chosen range is sent as a message to a Handler that
 * something else must first register through setHandler.
 */
package com.jaldalio.lite.t.m3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.DateFilterPop;
import com.android.widgets.HorizontalListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.adapter.TabCategoryAdapter;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderLT extends AdsT implements TabCategoryAdapter.TabCategoryListener, DateFilterPop.DateFilterListener, ScreenAutoTracker {

	/**
	 * data is parsed from the intent's "data" string extra.
	 */
	private JSONObject data, bindingData;
	private TabCategoryAdapter mCategoryAdapter;
	private String lastCategory;
	HorizontalListView mHorizontalListView;
	private JSONArray categoryDatas;
	View topLine;
	private DateFilterPop datePicker;
	public Map<String, JSONArray> allDatas = new HashMap<String, JSONArray>();
	/**
	 * This is null until setHandler is called, and onFilterChange sends to it without a check.
	 */
	private Handler mHandler;
	/**
	 * The map holds one fragment per tab key: "", "-20", "-30" and "-10".
	 */
	private Map<String, NewMyOrderLFragment> fragments = new HashMap<String, NewMyOrderLFragment>();

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.order_list_my_orders));
		hideViewId(R.id.navi_top_bottom_line,true);
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.icon_filter);
	}

	@Override
	public void onNaviLeftClick(View v) {
		// Either intent flag sends the user to the main screen at tab index 4 and closes all
		// activities, instead of doing a plain back.
		if(getIntentBoolean("isBack2MyKiKUU")||getIntentBoolean("isFromPay")) {
			open(MainActivity.class, "tabIndex", 4, true);
			tTaskManager.closeAllActivity();
		}else {
			super.onNaviLeftClick(v);
		}
	}
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		if(isValidContext(this)) {
			// The popup is created once and reused, so later openings keep the same instance.
			if(datePicker==null) {
				datePicker = new DateFilterPop(this, this);
			}
			datePicker.showAsDropDown(topLine,0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders_main);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontal_listview);
		topLine = findViewById(R.id.top_line);
		SensorsUtil.track("MyOrderPageView");
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		// The "all" tab uses an empty key, and each other tab uses a negative status code as a
		// string. The order of the puts sets the order of the tabs.
		categoryDatas = new JSONArray();
		JSONObject dData = new JSONObject();
		addKeyValue2JsonObject(dData, "key", "");
		addKeyValue2JsonObject(dData, "value", id2String(R.string.order_list_all));
		categoryDatas.put(dData);
		JSONObject mData = new JSONObject();
		addKeyValue2JsonObject(mData, "key", "-20");
		addKeyValue2JsonObject(mData, "value", id2String(R.string.order_list_pending_payment));
		categoryDatas.put(mData);
		JSONObject yData = new JSONObject();
		addKeyValue2JsonObject(yData, "key", "-30");
		addKeyValue2JsonObject(yData, "value", id2String(R.string.order_list_in_transit));
		categoryDatas.put(yData);
		JSONObject eData = new JSONObject();
		addKeyValue2JsonObject(eData, "key", "-10");
		addKeyValue2JsonObject(eData, "value", id2String(R.string.order_list_feedback));
		categoryDatas.put(eData);
		// The first selected tab comes from the intent's "index" extra.
		mCategoryAdapter = new TabCategoryAdapter(this, categoryDatas, false, this, getIntentInt("index"));
		mHorizontalListView.setAdapter(mCategoryAdapter);
		fragments.clear();
		for(int i=0;i<mCategoryAdapter.getCount();i++) {
			String key = ((JSONObject)mCategoryAdapter.getItem(i)).optString("key");
			fragments.put(key, new NewMyOrderLFragment(key));
		}
		// Only the first selected fragment is added here. The rest are added by switchTab the
		// first time they are chosen.
		lastCategory = mCategoryAdapter.getCurrentCategoryKey();
		NewMyOrderLFragment currentFragment = fragments.get(lastCategory);
		getSupportFragmentManager().beginTransaction().add(R.id.my_orders_fragment_container, currentFragment).show(currentFragment).commit();
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onFilterChange(String start, String end) {
		List<String> date = new ArrayList<String>();
		date.add(start);
		date.add(end);
		// The filter icon shows as pressed when either bound is non-empty, and as plain when both
		// are empty.
		if (StringUtils.isNotEmpty(start) || StringUtils.isNotEmpty(end)) {
			setImageResByResId(R.id.navi_right_img, R.drawable.icon_filter_pressed);
		} else {
			setImageResByResId(R.id.navi_right_img, R.drawable.icon_filter);
		}
		Message msg = Message.obtain();
		msg.obj = date;
		// Message code 100 carries a two-item list, start then end. Either item may be empty.
		msg.what = 100;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onCategoryClick() {
		switchTab(mCategoryAdapter.getCurrentCategoryKey());
	}
	public void switchTab(String key) {
		// Choosing the current tab again starts no transaction. lastCategory is still reassigned
		// after the check.
		if(!StringUtils.equals(key, lastCategory)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(fragments.get(lastCategory));
			NewMyOrderLFragment fragment = fragments.get(key);
			// Each fragment is added at most once. For example, going to "-20" adds it, and going
			// back to "-20" later only shows it.
			if(!fragment.isAdded()) {
				transaction.add(R.id.my_orders_fragment_container,fragment);
			}
			transaction.show(fragment).commit();
		}
		lastCategory = key;
	}

	@Override
	public String getScreenUrl() {
		return "";
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("$screen_name", "MyOrders");
		return jsonObject;
	}
}
