/*
 * Shows a dropdown-style popup, narrower than the screen, that lists phone numbers and marks the
 * one currently selected. The constructor stores the numbers, the current selection and a JSON of
 * labels. It then builds the list and the "other number" row in initDateView and sizes and styles
 * the window. Tapping a number hands it to the listener and tapping the other-number row hands an
 * empty string; in both cases the popup closes only when a listener exists. initDateView does not
 * fill the adapter, so numbers arrive through refreshData, and refreshAdapter redraws the current
 * rows.
 */
package com.jaldalio.lite.t.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PayOrderPhoneNumberPop extends PopupWindow {
	private ListView categoryLv_;
	private TextView inputNumberTxt;
	private View view;
	BaseT context;
	private JSONArray datas;
	private JSONObject data;
	private String selectPhoneNumber;
	private PhoneNumberSelectListener selectListener;
	private MobileNumberAdapter mAdapter;

	public interface PhoneNumberSelectListener {
		public void selectPhoneNumber(String number);
	}

	@SuppressWarnings("deprecation")
	public PayOrderPhoneNumberPop(BaseT context, String selectPhoneNumber,
			PhoneNumberSelectListener selectListener,
			JSONArray categoryDatas,JSONObject data) {
		super(context);
		this.context = context;
		this.selectListener = selectListener;
		this.datas = categoryDatas;
		this.data = data;
		this.selectPhoneNumber = selectPhoneNumber;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pay_order_phone_number_pop, null);
		// initDateView reads the inflated view, so it must follow the inflate above and runs
		// before setContentView.
		initDateView(context);
		this.setContentView(view);
		int width = DeviceInfo.getScreenWidth(context);
		int margin = context.getDimen(R.dimen.common_20);

		// Leaves a margin on each side: with a 1080-pixel screen and a 40-pixel dimension the
		// popup is 1080 - 80 = 1000 pixels wide.
		this.setWidth(width - (margin*2));
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// From API 21 one background drawable is used, and older versions use another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Drawable d = ContextCompat.getDrawable(context, R.drawable.spinner_drawable_new);
			this.setBackgroundDrawable(d);
		}else{
			Drawable d = ContextCompat.getDrawable(context,R.drawable.drop_down_shadow);
			this.setBackgroundDrawable(d);
		}
	}

	
	public void refreshData(JSONArray categoryDatas) {
		mAdapter.fillNewData(categoryDatas);
	}
	

	protected void initDateView(Activity context) {
		categoryLv_ = (ListView) view.findViewById(R.id.category_list);
		inputNumberTxt = (TextView) view.findViewById(R.id.input_phone_number_txt);
		categoryLv_.setDivider(null);
		categoryLv_.setDividerHeight(0);
		mAdapter = new MobileNumberAdapter(context);
		categoryLv_.setAdapter(mAdapter);
		// The label comes from the passed JSON's "selectOtherPhoneNo" key and is empty when that
		// key is missing.
		inputNumberTxt.setText(data.optString("selectOtherPhoneNo"));
		inputNumberTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(selectListener != null){
					// An empty string tells the host that no listed number was chosen; dismiss
					// sits inside the null check, so without a listener the popup stays open.
					selectListener.selectPhoneNumber("");
					dismiss();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private class MobileNumberAdapter extends JsonArrayAdapter {

		public MobileNumberAdapter(Activity context) {
			super(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_mobile_number_cell, null);
			}
			// Items are read as Strings, so the data given to refreshData must hold plain strings.
			String each = (String) getItem(position);
			fillConvertView(convertView, each);
			return convertView;
		}

	}

	public void fillConvertView(View convertView, final String each) {
		TextView numberTxt = (TextView) ViewHolder.get(convertView,
				R.id.mobile_number_txt);
		ImageView selectedImg = (ImageView) ViewHolder.get(convertView,
				R.id.selected_img);

		numberTxt.setText(each);
		// Calling equals on the row text means a null selectPhoneNumber matches no row; only rows
		// equal to it show the check mark.
		if(each.equals(PayOrderPhoneNumberPop.this.selectPhoneNumber)){
			selectedImg.setVisibility(View.VISIBLE);
		}else{
			selectedImg.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectListener != null){
					selectListener.selectPhoneNumber(each);
					dismiss();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	
	/**
	 * Redraws the rows against the current adapter data without replacing it.
	 */
	public void refreshAdapter(){
		mAdapter.notifyDataSetChanged();
	}

	public void initSelected(){
		// Iterates the array given to the constructor, passing each object with "selected" and
		// false to AppUtil; a null array skips the loop and only redraws.
		for (int i = 0; datas != null && i < datas.length(); i++) {
			AppUtil.addKeyValue2JsonObject(datas.optJSONObject(i), "selected", false);
		}
		mAdapter.notifyDataSetChanged();
	}

}
