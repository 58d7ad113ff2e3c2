/*
 * Shows a bottom-anchored dialog that lists discount entries from a JSON object. It also shows a
 * title, a date label and section, and a button that opens a web page. The constructor keeps the
 * JSON and sets up the window. onCreate then binds the views, fills the header texts in initView
 * and fills the list in initListView, whose inner adapter turns each element of the "mocDetails"
 * array into a row with an icon, title and description. The close control and the button both end
 * in dismiss, and the button first passes "activityUrl" to the host activity.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreDiscountDialog extends Dialog implements View.OnClickListener{

	private BaseT baseT;
	LinearLayout rootView;
	TextView tvMoreDiscountTitle;
	TextView tvDataTitle;
	TextView tvDataDesc;
	ListView lvMoreDiscount;
	Button btnOpenMore;
	private MoreDiscountsAdapter mAdapter;
	private JSONObject info;



	public MoreDiscountDialog(Context context, JSONObject info) {
		super(context ,R.style.dialog);
		// The cast requires the context to be a BaseT activity; any other Context throws
		// ClassCastException here, before the window is configured.
		baseT = (BaseT) context;
		this.info = info;
		WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		// With the dim amount at 0 and FLAG_DIM_BEHIND added below, the dim flag is on but the
		// content behind is not darkened.
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow()
				.setWindowAnimations(R.style.AnimBottom);// 设置窗口弹出动画
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_more_discount);

		// The views must be looked up before initView and initListView run, since both read these
		// fields.
		rootView = (LinearLayout) findViewById(R.id.root_view);
		tvMoreDiscountTitle = (TextView) findViewById(R.id.tv_more_discount_title);
		tvDataTitle = (TextView) findViewById(R.id.tv_data_title);
		tvDataDesc = (TextView) findViewById(R.id.tv_data_desc);
		lvMoreDiscount = (ListView) findViewById(R.id.lv_more_discount);
		btnOpenMore = (Button) findViewById(R.id.btn_open_more);

		findViewById(R.id.dialog_close).setOnClickListener(this);
		btnOpenMore.setOnClickListener(this);

		initView();
		initListView();
	}

	private void initListView()
	{
		mAdapter = new MoreDiscountsAdapter(baseT);
		ListView listView =(ListView) findViewById(R.id.lv_more_discount);
		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
		// optJSONArray returns null when "mocDetails" is absent or is not an array, and the
		// adapter receives that value as is.
		mAdapter.fillNewData(info.optJSONArray("mocDetails"));
	}
	
	private void initView() {
		int width = DeviceInfo.getScreenWidth(baseT);
		// Forces the root to the full screen width with a height that follows its content, so the
		// bottom-gravity window spans edge to edge.
		rootView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		baseT.initViewFont(tvMoreDiscountTitle);
		tvMoreDiscountTitle.getPaint().setFakeBoldText(true);
		// optString yields an empty string for a missing key, so absent fields leave the texts
		// blank rather than failing.
		tvMoreDiscountTitle.setText(info.optString("title"));
		btnOpenMore.setText(info.optString("btnDesc"));
		tvDataTitle.setText(info.optString("dateLabel"));
		tvDataDesc.setText(info.optString("dateSection"));
	}
	
	@Override

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.dialog_close) {
			dismiss();
		} else if (id == R.id.btn_open_more) {
			// The web view receives its address under the "url" key of this map, and the dialog
			// closes right after handing it off.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("url", info.optString("activityUrl"));
			baseT.openWebView(data);
			dismiss();
		}
		// Runs for every click, including ids that neither branch matches.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private class MoreDiscountsAdapter extends JsonArrayAdapter {

		MoreDiscountsAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			// Rows are inflated only when no recycled view is offered; inflating against the
			// parent with attachToRoot false applies the cell's layout params without attaching
			// it, which the ListView does itself.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.m0_product_detail_dialog_more_discount_cell, viewGroup,false);
			}
			ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
			TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			TextView tvDesc = (TextView) ViewHolder.get(convertView, R.id.tv_desc);

			baseT.initViewFont(tvName);
			baseT.initViewFont(tvDesc);

			// Each list item is read as a JSONObject carrying "title", "desc" and an "icon" URL,
			// which Glide loads into the recycled icon view.
			JSONObject json = (JSONObject) getItem(i);
			tvName.setText(json.optString("title"));
			tvDesc.setText(json.optString("desc"));
			Glide.with(baseT).load(json.optString("icon")).into(ivIcon);

			return convertView;
		}
	}
}
